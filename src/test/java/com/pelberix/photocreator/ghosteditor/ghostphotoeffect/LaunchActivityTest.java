/*
 * Robolectric tests of the photo picker, reached as a user would through FirstActivity's Start
 * button, with the gallery's and camera's answers delivered through the activity's shadow. jpeg
 * writes the one-colour JPEGs used here and by Add_ghostTest, and openedEditor checks that the
 * next started intent targets Add_ghost. The tests cover copying a gallery pick into the chooser
 * folder, refusing a GIF, the camera path across a rebuild, and the More button's network check.
 */
package com.pelberix.photocreator.ghosteditor.ghostphotoeffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityTest {

    /** Writes a JPEG of one colour, as a camera or a gallery would hand it over. */
    static File jpeg(File file, int width, int height, int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 still goes through lossy JPEG coding, so readers compare colours with a
            // tolerance.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** The picker, opened through the start screen's Start button. */
    private static LaunchActivity open() {
        FirstActivity first = FirstActivityTest.launch();
        first.findViewById(R.id.start).performClick();
        // The picker is built from the very intent Start sent, so its component and extras match a
        // real launch.
        return Robolectric.buildActivity(LaunchActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
    }

    private static Intent openedEditor(Activity activity) {
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Add_ghost.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    /** Picks the image from the gallery and hands it back as the gallery app would. */
    private static void pickFromGallery(LaunchActivity activity, File image) {
        activity.findViewById(R.id.gallery).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // receiveResult matches the pick intent to its request code and calls onActivityResult
        // with RESULT_OK and the file's Uri as data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void galleryCopiesThePickIntoTheChooserFolderAndRefusesGifs() throws Exception {
        LaunchActivity activity = open();
        File photo = jpeg(new File(activity.getCacheDir(), "photo.jpg"), 64, 48, 0xFF3366CC);
        pickFromGallery(activity, photo);
        // No progress dialog may still be showing once the pick has been handled.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        File copy = new File(openedEditor(activity).getStringExtra("image"));
        // The copy lands in bichooser under external storage, with a .jpg name whose extension is
        // kept from the picked file.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "bichooser"), copy.getParentFile());
        assertTrue(copy.getName().endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));

        File gif = new File(activity.getCacheDir(), "moving.gif");
        // A .gif holding only the GIF signature is not empty, so it reaches the chosen-image
        // callback and must be refused there with a toast.
        Files.write(gif.toPath(), "GIF89a".getBytes());
        pickFromGallery(activity, gif);
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
        // the pick is still the newest start: no editor opened
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraOpensTheEditorWithTheTakenPhotoAlsoAfterARebuild() throws Exception {
        LaunchActivity activity = open();
        activity.findViewById(R.id.camera).performClick();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // EXTRA_OUTPUT holds the file Uri that ImageChooserManager made in bichooser, named by the
        // current milliseconds.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The test writes the photo where the camera would, because submit reports an error for a
        // missing or empty file.
        jpeg(new File(output.getPath()), 64, 48, 0xFF3366CC);
        // A camera result carries no data intent; the path comes from the one choose returned.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), openedEditor(activity).getStringExtra("image"));

        // the screen is rebuilt while the camera is open: the new one still gets the photo
        activity.findViewById(R.id.camera).performClick();
        output = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bundle saved = new Bundle();
        // State is saved by hand and the new activity is set up from that bundle. Only what the
        // picker stores there tells the rebuilt one where the photo is.
        activity.onSaveInstanceState(saved);
        LaunchActivity rebuilt = Robolectric.buildActivity(LaunchActivity.class, activity.getIntent()).setup(saved).get();
        jpeg(new File(output.getPath()), 64, 48, 0xFF3366CC);
        // 294 is the camera request code; the result goes straight to the rebuilt activity, which
        // never started the capture itself.
        rebuilt.onActivityResult(294, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), openedEditor(rebuilt).getStringExtra("image"));
    }

    @Test
    public void moreOpensTheStoreOnlyWithANetwork() {
        LaunchActivity activity = open();
        activity.findViewById(R.id.btnMore).performClick();
        assertEquals("market://search?q=pub:SampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());

        // Same network check as on the start screen: with the default network off, More only
        // toasts.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        activity.findViewById(R.id.btnMore).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
    }
}
