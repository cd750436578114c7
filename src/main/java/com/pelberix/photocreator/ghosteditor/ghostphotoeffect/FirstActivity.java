/*
 * Runs the start screen: the start button opens LaunchActivity, and the rate button opens a store
 * page when a network is connected. A back press first deletes the bichooser folder under external
 * storage, along with matching media-store entries, then shows a custom exit dialog. The dialog's
 * exit button finishes the activity, and its OK button opens a store search before finishing;
 * these buttons and the rate button are handled in onClick.
 */
package com.pelberix.photocreator.ghosteditor.ghostphotoeffect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.adsnetwork.admobmanager.AdManager;

import java.io.File;

public class FirstActivity extends Activity implements View.OnClickListener {
    private Context context;
    private Button startButton;
    /**
     * Refreshed at the start of every deleteFileAndIndex call, including the recursive ones.
     */
    private int sdkVersion;

    /**
     * Depth first: every child is handled before the folder itself is deleted last. For each child
     * a video media-store row with the same _data path is deleted through the content resolver;
     * otherwise the file is deleted directly and, if it still exists, a media scan is requested.
     */
    private void deleteFileAndIndex(File filefolder) {
        sdkVersion = Build.VERSION.SDK_INT;
        if (filefolder.isDirectory()) {
            File[] listFile = filefolder.listFiles();
            // listFiles returns null when the folder cannot be read, such as without storage access.
            if (listFile == null) {
                listFile = new File[0];
            }
            for (File file : listFile) {
                deleteFileAndIndex(file);
                String path = file.getPath();
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = getContentResolver();
                Cursor cursor = resolver.query(videoUri,
                        new String[]{"_id"}, "_data = ?", new String[]{path},
                        null);
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor
                            .getColumnIndexOrThrow("_id"));
                    Uri uri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    resolver.delete(uri, null, null);
                } else {
                    file.delete();
                    if (file.exists())
                    {
                        // Releases newer than JellyBean MR2 scan the single file and send a
                        // scan-file broadcast; JellyBean MR2 and older broadcast media mounted for
                        // the whole external storage root.
                        if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            };
                            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, listener);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            context.sendBroadcast(intent);
                        }
                        if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2)
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                }
                cursor.close();
            }
        }
        filefolder.delete();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back press that is not a key repeat triggers the cleanup and dialog; other keys
        // and repeats go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            File appRoot = new File(Environment.getExternalStorageDirectory() + "/bichooser");
            deleteFileAndIndex(appRoot);            // Delete File from Gallary if it exit
            LayoutInflater li = getLayoutInflater();
            // Inflate the Layout
            View layout = li.inflate(R.layout.customdialog, findViewById(R.id.mainLayout));
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

            Button exit = layout.findViewById(R.id.btnExit);
            Button ok = layout.findViewById(R.id.btnOk);
            exit.setBackgroundColor(0xFF949494);
            ok.setBackgroundColor(0xFFA0525F);

            // Both dialog buttons route to this activity's onClick, and each of them finishes the
            // activity.
            exit.setOnClickListener(this);
            ok.setOnClickListener(this);
            alertBuilder.setView(layout);
            alertBuilder.show();

        } else
            return super.onKeyDown(keyCode, event);
        // keep the activity open while the exit dialog is shown
        return true;


    }

    /**
     * Opens the address with ACTION_VIEW only when a connection is reported; a missing handler or
     * other exception is ignored, and offline shows a toast instead.
     */
    private void openUrl(String address) {
        if (isNetworkAvailable()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(address));
                startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "Please Check Internet Connection..",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED; a null manager, a
     * null list or any exception gives false.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {

                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {

                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;

                        }
                    }

                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate:
                openUrl("market://details?id=com.examplestudio.photocreator.ghosteditor.ghostphotoeffect");
                break;
            case R.id.btnExit:
                finish();
                break;
            // Starts the store search and then finishes right away, so the store opens while this
            // screen closes.
            case R.id.btnOk:
                openUrl("market://search?q=pub:ExampleStudio");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.a.a.a(this);
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_activity);
        context = this;

        startButton = findViewById(R.id.start);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(FirstActivity.this,
                        LaunchActivity.class);
                startActivity(i);

            }
        });

        Button rate = findViewById(R.id.rate);                         //for rate us
        rate.setOnClickListener(this);
        // displaying ad
        AdManager.loadBanner(this, R.id.adView, "YOUR_ADMOB_BANNER_ID");
    }

}
