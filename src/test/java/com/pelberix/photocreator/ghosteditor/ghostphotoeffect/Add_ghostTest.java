/*
 * Robolectric tests of the Add_ghost editor, opened by intent with an image extra pointing at a
 * 640x480 one-colour JPEG. Helpers tap a strip thumbnail, draw views into bitmaps to read pixels,
 * find the ghost layer's painted area and build multi-pointer MotionEvents. The tests use them to
 * check scaling and EXIF turning, laying ghosts, opacity, finger gestures and the saved picture
 * handed to Photoshare. Native graphics mode makes drawing and decoding give real pixels.
 */
package com.pelberix.photocreator.ghosteditor.ghostphotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.photo.sharekit.Photoshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Add_ghostTest {
    /**
     * Opaque colour of the test photo, checked again in the saved JPEG through assertColor's
     * per-channel tolerance.
     */
    private static final int PHOTO = 0xFF2050A0;

    /** The editor as LaunchActivity opens it, on a 640x480 photo the test writes. */
    private static Add_ghost open(String orientation) throws Exception {
        File photo = LaunchActivityTest.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"), 640, 480, PHOTO);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The orientation goes in as the EXIF text value; callers pass "1", the EXIF code for an
        // unturned image, or ORIENTATION_ROTATE_90.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return open(photo);
    }

    private static Add_ghost open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Add_ghost.class).putExtra("image", photo.getPath());
        // setup() takes the activity through creation to resumed and visible, so its views are
        // laid out and have sizes for draw.
        return Robolectric.buildActivity(Add_ghost.class, intent).setup().get();
    }

    private static void pickGhost(Add_ghost editor, int position) {
        Gallery strip = editor.findViewById(R.id.ga);
        // The selected view is only passed along as the clicked view, and the position picks the
        // ghost. Idling the main looper runs posted work before the caller asserts.
        strip.performItemClick(strip.getSelectedView(), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap draw(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    private static int center(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The ghost layer's painted area. */
    private static Rect ghostBounds(Add_ghost editor) {
        Bitmap layer = draw(editor.findViewById(R.id.ghostlayout));
        // Rect.union(x, y) only pushes edges outward, so starting left and top at the far side and
        // right and bottom at 0 lets painted pixels set the bounds. Right and bottom end on the
        // last painted pixel, one short of the span, which the callers' tolerances absorb.
        Rect bounds = new Rect(layer.getWidth(), layer.getHeight(), 0, 0);
        for (int y = 0; y < layer.getHeight(); y++) {
            for (int x = 0; x < layer.getWidth(); x++) {
                if (Color.alpha(layer.getPixel(x, y)) > 0) {
                    bounds.union(x, y);
                }
            }
        }
        return bounds;
    }

    /** A touch event with pointers 0, 1, ... at the given x, y pairs, given in index order. */
    private static MotionEvent touch(int action, int[] ids, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointers keep the order of ids, and a POINTER_DOWN or POINTER_UP action names its
        // pointer by that index. The trailing arguments are meta state, button state, x and y
        // precision, device id, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void photoIsScaledToTheWorkingWidthAndTurnedByItsExif() throws Exception {
        Add_ghost editor = open(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image)).getDrawable()).getBitmap();
        // 640x480 fits the 320 px wide screen as 320x240, then turns upright
        assertEquals(240, shown.getWidth());
        assertEquals(320, shown.getHeight());

        File text = new File(editor.getCacheDir(), "note.jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        // A text file named .jpg must still be refused with a toast, and the editor finished.
        Add_ghost refused = open(text);
        assertEquals("Image format not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void eachPickedThumbnailLaysOneMoreGhostAndTheGhostButtonBringsTheStripBack() throws Exception {
        Add_ghost editor = open("1");
        View strip = editor.findViewById(R.id.ga);
        ViewGroup layer = editor.findViewById(R.id.ghostlayout);
        assertEquals(View.VISIBLE, strip.getVisibility());

        // Position 4 is tied to R.drawable.ghost_big5 by comparing that drawable's centre pixel
        // with the centre of the example view.
        pickGhost(editor, 4);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertEquals(1, layer.getChildCount());
        int ghostColor = center(BitmapFactory.decodeResource(editor.getResources(), R.drawable.ghost_big5));
        assertEquals(ghostColor, center(draw(editor.findViewById(R.id.example))));

        editor.findViewById(R.id.opacitybtn).performClick();
        editor.findViewById(R.id.ghostbtn).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.opacitybar).getVisibility());

        pickGhost(editor, 0);
        assertEquals(2, layer.getChildCount());
    }

    @Test
    public void opacityNeedsAGhostThenFadesTheNewestOne() throws Exception {
        Add_ghost editor = open("1");
        SeekBar bar = editor.findViewById(R.id.opacitybar);
        editor.findViewById(R.id.opacitybtn).performClick();
        assertEquals("Please Select a ghost and then change opacity ....", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, bar.getVisibility());

        pickGhost(editor, 0);
        editor.findViewById(R.id.opacitybtn).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Progress 100 must draw the ghost's centre at alpha 150, within 1, and the bar's maximum
        // must draw it fully opaque.
        bar.setProgress(100);
        assertEquals(150, Color.alpha(center(draw(editor.findViewById(R.id.ghostlayout)))), 1);
        bar.setProgress(bar.getMax());
        assertEquals(255, Color.alpha(center(draw(editor.findViewById(R.id.ghostlayout)))));
    }

    @Test
    public void oneFingerDragsAGhostAndTwoScaleAndTurnIt() throws Exception {
        Add_ghost editor = open("1");
        pickGhost(editor, 0);
        View ghost = ((ViewGroup) editor.findViewById(R.id.ghostlayout)).getChildAt(0);
        Rect before = ghostBounds(editor);
        assertEquals(100, before.width(), 2);
        assertEquals(60, before.height(), 2);

        int[] one = {0};
        ghost.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, one, 100, 100));
        // The single finger moves by (+30, -20), which the left and top edges of the painted area
        // must follow.
        ghost.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, one, 130, 80));
        ghost.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, one, 130, 80));
        Rect dragged = ghostBounds(editor);
        assertEquals(before.left + 30, dragged.left, 1);
        assertEquals(before.top - 20, dragged.top, 1);

        // fingers 50 px apart side by side, then 100 px apart one above the other: twice the size, a quarter turn
        int[] two = {0, 1};
        ghost.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, one, 100, 100));
        // The action is ACTION_POINTER_DOWN (5) with index 1 shifted into its pointer-index bits,
        // 5 | 1 << 8 = 261, so the second finger, id 1 at (150, 100), is the one going down.
        ghost.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), two, 100, 100, 150, 100));
        ghost.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, two, 100, 100, 100, 200));
        Rect turned = ghostBounds(editor);
        // The 100x60 area, doubled to 200x120 and turned a quarter, ends about 120 wide and 200
        // tall.
        assertEquals(120, turned.width(), 3);
        assertEquals(200, turned.height(), 3);

        // the first finger lifts: the second becomes index 0 and moves on from where it is, without a jump
        ghost.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, two, 100, 100, 100, 200));
        // The POINTER_UP above has no index bits, so it names index 0 and id 0 lifts. Id 1 then
        // moving from (100, 200) to (110, 200) must shift the area 10 px right and not down.
        ghost.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[]{1}, 110, 200));
        Rect moved = ghostBounds(editor);
        assertEquals(turned.left + 10, moved.left, 1);
        assertEquals(turned.top, moved.top, 1);
    }

    @Test
    public void doneNeedsAGhostThenSavesThePictureAndOpensTheShareScreen() throws Exception {
        Add_ghost editor = open("1");
        editor.findViewById(R.id.done).performClick();
        assertEquals("Add atleast one ghost", ShadowToast.getTextOfLatestToast());

        pickGhost(editor, 4);
        int ghostColor = center(BitmapFactory.decodeResource(editor.getResources(), R.drawable.ghost_big5));
        // The time is taken just before saving because the saved file is named by seconds since
        // the epoch; the name is later compared within 2 s.
        long seconds = System.currentTimeMillis() / 1000;
        editor.findViewById(R.id.done).performClick();

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        // Photoshare receives the ad id and app name as string extras and the saved file as the
        // intent's data Uri.
        assertEquals("YOUR_NATIVE_AD_ID", share.getStringExtra("NativeAdId"));
        assertEquals("GhostInPhoto", share.getStringExtra("appname"));
        File saved = new File(share.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "GhostPics"), saved.getParentFile());
        assertEquals(seconds, Long.parseLong(saved.getName().replace(".jpg", "")), 2);

        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, picture.getWidth());
        assertEquals(240, picture.getHeight());
        assertColor(ghostColor, center(picture));
        // The ghost covers the centre, while the corner pixel (5, 5) still shows the photo.
        assertColor(PHOTO, picture.getPixel(5, 5));
    }

    /**
     * Alpha is not compared, and each channel may differ by 12 because JPEG saving shifts colours.
     */
    private static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 12);
        assertEquals(Color.green(expected), Color.green(actual), 12);
        assertEquals(Color.blue(expected), Color.blue(actual), 12);
    }
}
