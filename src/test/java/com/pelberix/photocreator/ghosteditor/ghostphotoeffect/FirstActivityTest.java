/*
 * Robolectric tests of the launcher screen, built from the package's launch intent as a launcher
 * would start it. They check full-screen mode and the button labels, and that Start opens
 * LaunchActivity. They check that Rate reaches the store only while the default network is active.
 * They also check that back empties the chooser folder and shows an exit dialog whose two buttons
 * both finish the activity. launch is shared with LaunchActivityTest.
 */
package com.pelberix.photocreator.ghosteditor.ghostphotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /** The launcher activity, started as a launcher starts it. */
    static FirstActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(FirstActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    @Test
    public void opensFullScreenWithStartAndRate() {
        FirstActivity activity = launch();
        // FLAG_FULLSCREEN is one bit of the window's layout flags, so it is tested by masking.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Start", ((Button) activity.findViewById(R.id.start)).getText().toString());
        assertEquals("Rate", ((Button) activity.findViewById(R.id.rate)).getText().toString());
    }

    @Test
    public void startOpensThePhotoPicker() {
        FirstActivity activity = launch();
        activity.findViewById(R.id.start).performClick();
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateOpensTheStoreOnlyWithANetwork() {
        FirstActivity activity = launch();
        activity.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.examplestudio.photocreator.ghosteditor.ghostphotoeffect",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The shadow's default network is switched off. getNextStartedActivity then gives null
        // because the first store intent was already taken off its list.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        activity.findViewById(R.id.rate).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    /** Presses back with a file in the chooser's folder and returns the exit dialog. */
    private static AlertDialog pressBack(FirstActivity activity) throws Exception {
        // bichooser is where ImageChooserManager keeps chosen images; a file is placed there so
        // its removal on back, folder included, can be seen.
        File folder = new File(Environment.getExternalStorageDirectory(), "bichooser");
        folder.mkdirs();
        new FileOutputStream(new File(folder, "1.jpg")).close();
        // One back-key ACTION_DOWN must already remove the folder and show the dialog, while the
        // activity stays open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(folder.exists());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        return dialog;
    }

    @Test
    public void backClearsTheChooserFolderAndExitCloses() throws Exception {
        FirstActivity activity = launch();
        // Exit finishes the activity without starting anything.
        pressBack(activity).findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backThenMoreAppsOpensTheStoreAndCloses() throws Exception {
        FirstActivity activity = launch();
        // More apps starts a store search for the publisher and then finishes.
        pressBack(activity).findViewById(R.id.btnOk).performClick();
        assertEquals("market://search?q=pub:ExampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
