/*
 * Kept current by one update call per MotionEvent, after which the query methods read slots 0 to
 * getPointerCount()-1 by index. Slots at or above the count keep older vectors or are still null,
 * so callers must stay below it.
 */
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
    private final int[] ids;
    private final Vector2D[] previous;
    private final Vector2D[] current;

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
        int n = 0;
        // Slots are filled in the event's index order, with the lifting pointer skipped. On UP or
        // CANCEL the loop never runs and the count drops to 0, and pointers beyond maxPointers are
        // left out.
        for (int k = 0; k < event.getPointerCount() && n < maxPointers && !allUp; k++) {
            if (k == lifted) {
                continue;
            }
            // Slot n is read before it is overwritten, so the arrays are updated in place.
            int id = event.getPointerId(k);
            Vector2D point = new Vector2D(event.getX(k), event.getY(k));
            // A pointer carries on only if the same id held the same slot last time. When id 0 of
            // ids {0, 1} lifts, id 1 moves into slot 0, finds id 0 there and starts afresh, so its
            // first moveDelta is zero.
            boolean tracked = n < count && ids[n] == id;
            previous[n] = new Vector2D(tracked ? current[n] : point);
            current[n] = point;
            ids[n] = id;
            n++;
        }
        count = n;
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
