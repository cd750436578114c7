package com.pelberix.photocreator.ghosteditor.ghostphotoeffect;

import android.view.MotionEvent;

/**
 * Touch tracker for SandboxView: where each pointer, up to a maximum, is now and where it was at
 * the previous event. A pointer that just went down, or moved to another index when another went
 * up, starts with its previous position equal to its current one, so nothing jumps.
 */
public class TouchTracker {
    private final int maxPointers;
    private int count;
    private int[] ids;
    private Vector2D[] previous;
    private Vector2D[] current;

    public TouchTracker(int maxPointers) {
        this.maxPointers = maxPointers;
        ids = new int[maxPointers];
        previous = new Vector2D[maxPointers];
        current = new Vector2D[maxPointers];
    }

    public void update(MotionEvent event) {
        int action = event.getActionMasked();
        // The pointer that goes up is still in its event, but is no longer down.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        boolean allUp = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        int[] newIds = new int[maxPointers];
        Vector2D[] newPrevious = new Vector2D[maxPointers];
        Vector2D[] newCurrent = new Vector2D[maxPointers];
        int n = 0;
        for (int k = 0; k < event.getPointerCount() && n < maxPointers && !allUp; k++) {
            if (k == lifted) {
                continue;
            }
            newIds[n] = event.getPointerId(k);
            newCurrent[n] = new Vector2D(event.getX(k), event.getY(k));
            boolean tracked = n < count && ids[n] == newIds[n];
            newPrevious[n] = new Vector2D(tracked ? current[n] : newCurrent[n]);
            n++;
        }
        count = n;
        ids = newIds;
        previous = newPrevious;
        current = newCurrent;
    }

    /** How many pointers are down. */
    public int getPointerCount() {
        return count;
    }

    /** Pointer i's move since the previous event. */
    public Vector2D moveDelta(int i) {
        return Vector2D.subtract(current[i], previous[i]);
    }

    /** The vector from pointer i to pointer j at the previous event. */
    public Vector2D getPreviousVector(int i, int j) {
        return Vector2D.subtract(previous[j], previous[i]);
    }

    /** The vector from pointer i to pointer j now. */
    public Vector2D getVector(int i, int j) {
        return Vector2D.subtract(current[j], current[i]);
    }
}
