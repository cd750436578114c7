/*
 * Small working replacement for an image chooser library that no registry serves. Type 291 picks
 * an image from the gallery, 294 takes a photo; the chosen file is kept in
 * <external storage>/bichooser.
 */
package com.chooser.image.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private static final int CHOOSE_IMAGE = 291;

    private final Activity activity;
    private final int type;
    private final File folder = new File(Environment.getExternalStorageDirectory(), "bichooser");
    private ImageChooserListener listener;
    private String filePath;

    /**
     * The shouldCreateThumbnails flag is ignored in this stub, so no thumbnail files are made and
     * ChosenImage carries only the file path, unlike the library, which makes thumbnails when the
     * flag is true.
     */
    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void prepare() {
        folder.mkdirs();
    }

    /** Starts the gallery or the camera; for the camera, returns the path the photo goes to. */
    public String choose() {
        if (type == CHOOSE_IMAGE) {
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), type);
            return null;
        }
        prepare();
        filePath = new File(folder, System.currentTimeMillis() + ".jpg").getPath();
        Uri output = Uri.fromFile(new File(filePath));
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The camera app may write the file.
        capture.setClipData(ClipData.newRawUri(null, output));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(capture, type);
        return filePath;
    }

    public void submit(int requestCode, Intent data) {
        String path = filePath;
        try {
            if (requestCode == CHOOSE_IMAGE) {
                path = copy(data.getData());
            }
        } catch (Exception e) {
            path = null;
        }
        if (path != null && new File(path).length() > 0) {
            listener.onImageChosen(new ChosenImage(path));
        } else {
            listener.onError();
        }
    }

    /** Copies the picked image into the folder, keeping its extension. */
    private String copy(Uri uri) throws Exception {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension == null || extension.isEmpty()) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                    activity.getContentResolver().getType(uri));
        }
        prepare();
        File copy = new File(folder, System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return copy.getPath();
    }
}
