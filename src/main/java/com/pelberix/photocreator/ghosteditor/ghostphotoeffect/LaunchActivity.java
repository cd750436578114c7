/*
 * Start screen with three buttons: a store search link, a camera capture and a gallery pick. The
 * camera and gallery buttons each create an ImageChooserManager with a request code and keep the
 * path that choose() returns. When the result comes back OK, onActivityResult rebuilds the chooser
 * if needed, shows a blocking progress dialog and submits the result. The chooser then calls
 * onImageChosen or onError, and both dismiss the dialog. A non-GIF file whose bounds decode is
 * passed to Add_ghost under the "image" extra.
 */
package com.pelberix.photocreator.ghosteditor.ghostphotoeffect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.adsnetwork.admobmanager.AdManager;
import com.chooser.image.api.ChosenImage;
import com.chooser.image.api.ImageChooserListener;
import com.chooser.image.api.ImageChooserManager;

import java.io.FileInputStream;
import java.io.IOException;

public class LaunchActivity extends Activity implements View.OnClickListener, ImageChooserListener {

  private Uri fileUri = null;
  private ImageChooserManager picker;
  private Button moreButton, cameraButton, galleryButton;
  /**
   * Static, so the last chosen path is shared by every instance of this activity.
   */
  private static String imagePath;
  private ProgressDialog progressDialog;
  private Context context;
  /**
   * Code of the last chooser started (291 or 294); it is saved with the instance state so a
   * rebuilt chooser reuses it.
   */
  private int requestCode;
  /**
   * Value returned by choose(); a rebuilt chooser gets it back through setFilePath.
   */
  private String filePath;

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Reads back the values onSaveInstanceState stored. Both methods must use the same keys, or
    // the chooser's request code and photo path are lost when the activity is recreated.
    fileUri = savedInstanceState.getParcelable("file_uri");
    requestCode = savedInstanceState.getInt("request_code");
    filePath = savedInstanceState.getString("file_path");
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putParcelable("file_uri", fileUri);
    outState.putInt("request_code", requestCode);
    outState.putString("file_path", filePath);
    super.onSaveInstanceState(outState);

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      // 291: gallery, 294: camera
      if (requestCode == 291 || requestCode == 294) {
        // picker is not saved, so it is null after the activity is recreated while the chooser was
        // open; it is then rebuilt from the restored request code and path.
        if (picker == null) {
          picker = new ImageChooserManager(this, this.requestCode, true);
          picker.setImageChooserListener(this);
          picker.setFilePath(filePath);
        }
        // Not cancelable, so the user waits until onImageChosen or onError dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Downloading file");
        progressDialog.setMessage("please wait.");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        picker.submit(requestCode, data);
      }
    }
    // Code 5 closes this screen whatever the result code is.
    if (requestCode == 5) {
      finish();
    }
  }


  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.btnMore:
        // The store link opens only when some network is CONNECTED; exceptions from startActivity,
        // such as no app handling market: URIs, are swallowed.
        if (isNetworkAvailable()) {
          try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://search?q=pub:" + "SampleStudio"));
            startActivity(i);
          } catch (Exception e) {
          }
        } else {
          Toast.makeText(LaunchActivity.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }

        break;

      case R.id.camera:
        // Stored before choose() so it survives recreation and matches the code the result will
        // carry.
        requestCode = 294;
        picker = new ImageChooserManager(LaunchActivity.this, 294, true);
        picker.setImageChooserListener(LaunchActivity.this);

        try {
          // If choose() throws, filePath keeps its previous value.
          filePath = picker.choose();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;


      case R.id.gallery:

        requestCode = 291;
        picker = new ImageChooserManager(LaunchActivity.this, 291, true);
        picker.setImageChooserListener(LaunchActivity.this);
        picker.prepare();
        try {
          filePath = picker.choose();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;

      default:
        break;
    }
  }


  @Override
  public final void onImageChosen(ChosenImage image) {
    // Dismissed first so every outcome, including a rejected file, closes the dialog.
    dismissProgress();
    imagePath = image.getFilePath();
    if (imagePath == null) {
      // Toasts go through runOnUiThread so they show on the UI thread whichever thread delivers
      // the callback.
      runOnUiThread(() -> Toast.makeText(LaunchActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show());
    } else {
      // The extension test matches only all-upper or all-lower case, so a name ending ".Gif" goes
      // on to the bitmap check.
      if (imagePath.endsWith(".GIF") | imagePath.endsWith(".gif")) {
        runOnUiThread(() -> Toast.makeText(LaunchActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show());
      } else if (isValidImage(imagePath)) {
        Intent i = new Intent(LaunchActivity.this, Add_ghost.class);
        i.putExtra("image", imagePath);
        startActivity(i);
      }
    }
  }

  // Decodes only the bounds to check that the file is a readable image.
  private static boolean isValidImage(String imagePath) {
    boolean isValid = false;
    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
    bmpFactoryOptions.inJustDecodeBounds = true;
    try {
      FileInputStream inputStream = new FileInputStream(imagePath);
      BitmapFactory.decodeStream(inputStream, null, bmpFactoryOptions);
      inputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // If the file cannot be opened, decoding never runs and both sizes keep their default 0, so
    // false is returned; a 640x480 image reports 640 and 480 and passes.
    if (bmpFactoryOptions.outWidth != 0 || bmpFactoryOptions.outHeight != 0) {
      isValid = true;
    }
    return isValid;
  }

  /**
   * Any exception from dismiss, including a dialog never created, is ignored.
   */
  private void dismissProgress() {
    try {
      progressDialog.dismiss();
    } catch (Exception e) {
    }
  }

  /**
   * Returns true at the first network reported CONNECTED; a null manager, a null array or any
   * exception gives false.
   */
  private boolean isNetworkAvailable() {
    boolean connected = false;
    try {
      final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
      if (connMgr != null) {
        final NetworkInfo[] infos = connMgr.getAllNetworkInfo();
        if (infos != null) {
          for (int i = 0; i < infos.length; i++) {
            if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
              connected = true;
              break;
            }
          }
        }
      }
    } catch (Exception e) {
    }
    return connected;
  }


  @Override
  public final void onError() {
    dismissProgress();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, since requesting a window feature after content is set
    // throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.second_screen);
    AdManager.initialize();
    // Kept for building the ProgressDialog in onActivityResult.
    context = this;
    moreButton = findViewById(R.id.btnMore);
    cameraButton = findViewById(R.id.camera);
    galleryButton = findViewById(R.id.gallery);
    moreButton.setOnClickListener(this);
    cameraButton.setOnClickListener(this);
    galleryButton.setOnClickListener(this);
    AdManager.showBanner(this, R.id.adView, "YOUR_BANNER_AD_UNIT_ID");
  }
}
