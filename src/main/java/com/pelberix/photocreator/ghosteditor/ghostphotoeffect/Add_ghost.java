/*
 * Lets the user lay ghost pictures over a photo whose file path arrives in the launching intent,
 * adjust the newest ghost's opacity, and save the combined screen area as a JPEG. onCreate reads
 * the photo's EXIF rotation, computes a target size bounded by the screen width, then decodes a
 * subsampled, scaled and rotated bitmap into the image view. Picking a gallery thumbnail decodes
 * the large ghost at the same index and adds it to the ghost layout inside a SandboxView, and the
 * seek bar redraws that ghost with a new alpha. The done button snapshots the example layout,
 * writes it through saveBitmap and opens the share screen with the file's URI.
 */
package com.pelberix.photocreator.ghosteditor.ghostphotoeffect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.adsnetwork.admobmanager.AdManager;
import com.photo.sharekit.Photoshare;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Add_ghost extends Activity implements View.OnClickListener {
    private Context context;
    private Button ghostButton;
    private Button opacityButton;
    private SeekBar opacitySeekBar;
    private Button doneButton;
    Gallery gallery;
    ImageView imageView;
    SandboxView sandboxView;
    private Bitmap imageBitmap = null;
    Bitmap ghostBitmap = null;
    FrameLayout ghostLayout;
    /**
     * Bound on the longer side of the decoded photo: the screen width, capped at 1000 pixels.
     */
    private float maxWidth;
    /**
     * Target size written by computeScaledSize and read by decodeScaledBitmap, so
     * computeScaledSize has to run first.
     */
    private int scaledWidth;
    private int scaledHeight;
    int screenWidth = 0;
    /**
     * Alpha for the ghost, set to 50 plus the seek bar progress and capped at 255.
     */
    int opacity = 50;
    /**
     * Set once a ghost is picked; it gates both the opacity bar and the save in onClick.
     */
    boolean hasGhost = false;
    private RelativeLayout exampleLayout;
    /**
     * Entry i here must match entry i of bigGhostIds, because the gallery click uses the
     * thumbnail's position to pick the large ghost.
     */
    Integer[] smallGhostIds = {R.drawable.ghost_small1,
            R.drawable.ghost_small2, R.drawable.ghost_small3,
            R.drawable.ghost_small4, R.drawable.ghost_small5,
            R.drawable.ghost_small6, R.drawable.ghost_small7,
            R.drawable.ghost_small8, R.drawable.ghost_small9,
            R.drawable.ghost_small10, R.drawable.ghost_small11,
            R.drawable.ghost_small12, R.drawable.ghost_small13,
            R.drawable.ghost_small14, R.drawable.ghost_small15,
            R.drawable.ghost_small16, R.drawable.ghost_small17,
            R.drawable.ghost_small18, R.drawable.ghost_small19,
            R.drawable.ghost_small20, R.drawable.ghost_small21,
            R.drawable.ghost_small22};

    Integer[] bigGhostIds = {R.drawable.ghost_big1, R.drawable.ghost_big2,
            R.drawable.ghost_big3, R.drawable.ghost_big4,
            R.drawable.ghost_big5, R.drawable.ghost_big6,
            R.drawable.ghost_big7, R.drawable.ghost_big8,
            R.drawable.ghost_big9, R.drawable.ghost_big10,
            R.drawable.ghost_big11, R.drawable.ghost_big12,
            R.drawable.ghost_big13, R.drawable.ghost_big14,
            R.drawable.ghost_big15, R.drawable.ghost_big16,
            R.drawable.ghost_big17, R.drawable.ghost_big18,
            R.drawable.ghost_big19, R.drawable.ghost_big20,
            R.drawable.ghost_big21, R.drawable.ghost_big22};

    private Bitmap scaledBitmap = null;
    private String imagePath = null;
    /**
     * Static, so one value is shared across instances of this activity; onCreate overwrites it
     * before each decode.
     */
    private static float rotation;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_ghost);

        AdManager.showInterstitial();
        context = this;

        ghostButton = findViewById(R.id.ghostbtn);
        opacityButton = findViewById(R.id.opacitybtn);
        opacitySeekBar = findViewById(R.id.opacitybar);
        doneButton = findViewById(R.id.done);

        gallery = findViewById(R.id.ga);
        imageView = findViewById(R.id.image);

        ghostLayout = findViewById(R.id.ghostlayout);
        exampleLayout = findViewById(R.id.example);

        AdManager.loadBanner(this, R.id.adView, "YOUR_ADMOB_BANNER_ID");

        DisplayMetrics imageMetrics = new DisplayMetrics();
        try {
            getWindowManager().getDefaultDisplay().getMetrics(imageMetrics);
        } catch (Exception e) {

        }
        // A width above 1000 is capped at 1000 and any other width is used as is, so 1440 gives
        // 1000 and 720 gives 720.
        screenWidth = imageMetrics.widthPixels;
        // you have to scale image before displaying to screen to avoid heavy
        // memory allocation

        if (screenWidth < 550)
            maxWidth = screenWidth;
        else if (screenWidth > 1000)
            maxWidth = 1000;
        else
            maxWidth = screenWidth;

        // Order matters: rotation and target size must be known before decodeScaledBitmap runs. A
        // null bitmap, an out-of-memory error or any other exception shows a toast and calls
        // finish.
        try {
            imagePath = getIntent().getStringExtra("image");
            rotation = getExifRotation(imagePath);
            computeScaledSize(imagePath, maxWidth);
            scaledBitmap = decodeScaledBitmap(imagePath, rotation);
            if (scaledBitmap != null)
                imageView.setImageBitmap(scaledBitmap);
            else {
                Toast.makeText(context, "Image format not supported",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
            // Kept so onDestroy can recycle the photo bitmap.
            imageBitmap = scaledBitmap;
        } catch (OutOfMemoryError e) {
            Toast.makeText(
                    getApplicationContext(),
                    "Insufficient memory, please free some memory space",
                    Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "Image format not supported2", Toast.LENGTH_SHORT).show();
            finish();

        }

        gallery.setAdapter(new ImageAdapter(this));

        ghostButton.setOnClickListener(this);
        opacityButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {                                         // call from gallary
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {


                // Hides the picker after a choice; the ghost button shows it again.
                gallery.setVisibility(View.INVISIBLE);
                try {
                    hasGhost = true;
                    // Each pick adds another SandboxView on top of earlier ones, while ghostBitmap
                    // and sandboxView now refer only to the newest, so later opacity changes act
                    // on that ghost alone.
                    ghostBitmap = BitmapFactory.decodeResource(getResources(),
                            bigGhostIds[position]);
                    sandboxView = new SandboxView(getApplicationContext(),
                            ghostBitmap);
                    ghostLayout.addView(sandboxView);

                    // Copies the image view's current width and height into the ghost layout's
                    // parameters.
                    ViewGroup.LayoutParams params = ghostLayout
                            .getLayoutParams();
                    params.height = imageView.getHeight();
                    params.width = imageView.getWidth();


                } catch (OutOfMemoryError e) {
                    Toast.makeText(getApplicationContext(),
                            " Out of memory.initializing tattoos..",
                            Toast.LENGTH_LONG).show();
                    // Out of memory clears every ghost view in the layout, earlier ones included.
                    ghostLayout.removeAllViews();
                } catch (Exception e) {


                }

            }
        });

        opacitySeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    ;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // Progress p gives alpha 50 + p, capped at 255: progress 100 gives 150,
                        // progress 220 gives 255. The redraw always starts from the untouched
                        // ghostBitmap into a fresh bitmap, so alpha does not build up across
                        // moves.
                        if (ghostBitmap != null) {
                            opacity = 50 + progress;
                            if (opacity >= 255)
                                opacity = 255;

                            // redraw the ghost with the chosen alpha
                            final Bitmap bmap = Bitmap.createBitmap(
                                    ghostBitmap.getWidth(),
                                    ghostBitmap.getHeight(),
                                    Bitmap.Config.ARGB_8888);

                            Canvas canvasx = new Canvas(bmap);

                            final Paint paint = new Paint();

                            paint.setAlpha(opacity);
                            canvasx.drawBitmap(ghostBitmap, 0, 0, paint);
                            sandboxView.setBitmap(bmap);
                            ghostLayout.invalidate();
                        } else {
                            // With no ghost loaded, moving the bar just hides it.
                            opacitySeekBar.setVisibility(View.INVISIBLE);
                        }

                    }
                });
    }





    /**
     * Supplies the gallery with one square thumbnail per entry in smallGhostIds; item and id are
     * both the position.
     */
    class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            return smallGhostIds.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view is built on each call; each thumbnail is a square one sixth of the screen
            // width, e.g. 120 by 120 on a 720-pixel-wide screen.
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(smallGhostIds[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new Gallery.LayoutParams(screenWidth / 6,
                    screenWidth / 6));
            return imageView;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ghostbtn:
                // Showing the picker hides the opacity bar so only one control panel is visible at
                // a time.
                if (gallery.getVisibility() == View.INVISIBLE) {
                    opacitySeekBar.setVisibility(View.INVISIBLE);
                    gallery.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.opacitybtn:
                gallery.setVisibility(View.INVISIBLE);
                if (hasGhost) {
                    opacitySeekBar.setVisibility(View.VISIBLE);
                } else {
                    opacitySeekBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getBaseContext(),
                            "Please Select a ghost and then change opacity ....",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.done:

                if (!hasGhost) {
                    Toast.makeText(getApplicationContext(),
                            "Add atleast one ghost", Toast.LENGTH_SHORT).show();
                } else {
                    // Clears the background, then snapshots the whole example layout through its
                    // drawing cache.
                    exampleLayout.setBackgroundColor(Color.TRANSPARENT);
                    exampleLayout.setDrawingCacheEnabled(true);
                    Bitmap b = exampleLayout.getDrawingCache();

                    // saveBitmap returns the path it built even if writing failed, so the
                    // existence check decides whether the share screen gets a URI; without the
                    // file the intent's data is null.
                    String image_path = saveBitmap("GhostPics", 100, b);
                    Uri uri = null;
                    File imagefile = new File(image_path);
                    if (imagefile.exists()) {
                        uri = Uri.fromFile(imagefile);
                    }


                    Intent share = new Intent(Add_ghost.this,
                            Photoshare.class);                               // sending data to photoshare
                    share.setData(uri);
                    share.putExtra("NativeAdId", "YOUR_NATIVE_AD_ID");
                    share.putExtra("appname", "GhostInPhoto");
                    startActivity(share);
                    AdManager.showInterstitial();
                    System.gc();

                    // The snapshot is recycled after the share screen is started, and the drawing
                    // cache is destroyed so the next save captures a fresh one.
                    if (b != null) {
                        if (!b.isRecycled()) {
                            b.recycle();
                            System.gc();
                        }
                    }
                    exampleLayout.clearDisappearingChildren();
                    exampleLayout.destroyDrawingCache();
                }
                break;
        }

    }

    // get orientation of captured image
    private static float getExifRotation(String imgPath) {

        // Only the three rotated EXIF orientations map to degrees; any other value, a missing tag
        // or an unreadable file gives 0.
        float rtn = 0.0f;
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            int rotationType = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (rotationType == ExifInterface.ORIENTATION_ROTATE_90)
                rtn = 90.0f;
            else if (rotationType == ExifInterface.ORIENTATION_ROTATE_180)
                rtn = 180.0f;
            else if (rotationType == ExifInterface.ORIENTATION_ROTATE_270)
                rtn = 270.0f;
        } catch (IOException e) {

            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * Writes bm as a JPEG into folderName under external storage, asks the media scanner to index
     * it, and returns the path it built.
     */
    private String saveBitmap(String folderName, int quality, Bitmap bm) {
        String path = null;

        final String root = Environment.getExternalStorageDirectory()
                + File.separator + folderName + File.separator;
        File myDir = new File(root);
        myDir.mkdirs();

        try {
            FileOutputStream out = null;
            try {
                // The name is the current time in seconds, so two saves in the same second share a
                // name and the older file is deleted and replaced.
                String time = "" + System.currentTimeMillis() / 1000;
                String fname = time + ".jpg";
                path = root + fname;

                File file = new File(path);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    file.delete();
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                out = new FileOutputStream(file);
                {
                    final BufferedOutputStream bos = new BufferedOutputStream(
                            out);
                    try {
                        // With a null bm the NullPointerException is caught and the stream is
                        // still closed, so an empty file remains and its path is still returned.
                        bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                        bos.flush();
                    } catch (NullPointerException e) {

                    } finally {
                        bos.close();
                    }

                    MediaScannerConnection.OnScanCompletedListener completedListener = new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    };

                    // Scanning lets gallery apps list the new picture; the completion callback
                    // does nothing.
                    MediaScannerConnection.scanFile(this,
                            new String[]{file.toString()}, null, completedListener);
                }

            } catch (FileNotFoundException e) {
            }
        } catch (IOException e) {

        }
        return path;
    }

    /**
     * Walks the view tree depth first, detaching each background drawable's callback, and empties
     * every group after its children have been handled.
     */
    private void recycleViews(View v) {
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                recycleViews(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An exception from the view walk is ignored so the bitmaps below are still recycled; the
        // isRecycled checks keep a bitmap from being recycled twice.
        try {
            View someView = findViewById(R.id.main);
            recycleViews(someView);
            System.gc();
        } catch (Exception e) {

        }

        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
            imageBitmap = null;
            System.gc();
        }

        if (ghostBitmap != null && !ghostBitmap.isRecycled()) {
            ghostBitmap.recycle();
            ghostBitmap = null;
            System.gc();
        }

    }

    /**
     * Reads only the image header, then fits the photo into a marginX square keeping its aspect
     * ratio: if both sides are below marginX the size is kept, otherwise the longer side becomes
     * marginX. For 4000x3000 and marginX 1000 the ratio is 1.333, giving 1000x750; 3000x4000 gives
     * 750x1000.
     */
    private void computeScaledSize(String photoPath, float marginX) {
        BitmapFactory.Options bmpFacOptions = new BitmapFactory.Options();
        bmpFacOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmpFacOptions);
        float bitmapX = bmpFacOptions.outWidth;
        float bitmapY = bmpFacOptions.outHeight;
        float resizedX = 0;
        float resizedY = 0;
        float origRatio = bitmapX / bitmapY;

        if (bitmapX < marginX && bitmapY < marginX) {
            scaledWidth = (int) bitmapX;
            scaledHeight = (int) bitmapY;
            return;
        }

        if (origRatio > 1.0f) {

            resizedX = marginX;
            resizedY = resizedX / origRatio;
        } else {

            resizedY = marginX;
            resizedX = resizedY * origRatio;
        }

        scaledWidth = (int) resizedX;
        scaledHeight = (int) resizedY;
    }

    private Bitmap decodeScaledBitmap(String path, float rotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = null;
        try {
            input = new FileInputStream(path);
            // First pass reads only the bounds, so no pixel memory is used.
            BitmapFactory.decodeStream(input, null, options);
            input.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        } catch (Exception e2) {
            return null;
        }

        int photoWidth = options.outWidth, photoHeight = options.outHeight;
        // Gives up only when both dimensions are non-positive.
        if (photoWidth <= 0 && photoHeight <= 0)
            return null;
        int destWidth = scaledWidth;
        int destHeight = scaledHeight;

        // The locals scaledWidth and scaledHeight shadow the fields, whose values were copied into
        // destWidth and destHeight just above.
        int resizeFactor = 1;
        int scaledWidth = photoWidth;
        int scaledHeight = photoHeight;
        // Doubles the sample factor while halving still stays above the target width. For width
        // 4000 and target 1000: 2000 > 1000 gives factor 2, then 1000 is not above 1000, so it
        // stops; the decode is about 2000x1500 and the scales below are 0.5 each.
        while ((scaledWidth / 2) > destWidth) {
            resizeFactor = resizeFactor * 2;
            scaledWidth = scaledWidth / 2;
            scaledHeight = scaledHeight / 2;
        }

        // Determine how much to scale down the image.
        float xScale = (float) destWidth / (float) scaledWidth;
        float yScale = (float) destHeight / (float) scaledHeight;

        // Second pass decodes pixels with the power-of-two sample size, in ARGB_8888 and with no
        // density scaling.
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = resizeFactor;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Scales to the exact target size, then rotates by the EXIF angle, so 90 or 270 degrees
        // swaps the result's width and height; the final copy is a mutable ARGB_8888 bitmap.
        Matrix bitmapMatrix = new Matrix();
        bitmapMatrix.postScale(xScale, yScale);
        bitmapMatrix.postRotate(rotation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), bitmapMatrix, true);
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return bitmap;
    }
}
