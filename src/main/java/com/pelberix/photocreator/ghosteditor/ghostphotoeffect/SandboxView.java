package com.pelberix.photocreator.ghosteditor.ghostphotoeffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws one bitmap. One finger moves it, and two fingers scale and rotate it.
 */
public class SandboxView extends View implements View.OnTouchListener {
	
	/**
	 * The transformation applied to the bitmap when it is drawn.
	 */
	private Matrix matrix = new Matrix();

	
	/**
	 * A vector that stores the location of the Bitmap.
	 */
	private Vector2D position = new Vector2D();
	
	/**
	 * The amount by which to zoom in on the image content.
	 */
	private float scale = 1.0f;
	
	/**
	 * The amount of rotation about the Z axis (for 2D)
	 */
	private float rotation = 0.0f;

	/**
	 * Tracks the pointers of the touch events.
	 */
	private TouchTracker touchTracker = new TouchTracker(2);

	/**
	 * Set to true if the bitmap is centered in the view, the first time the
	 * view is rendered.
	 */
	private boolean centered = false;
	
	/**
	 * The bitmap to display.
	 */
	private Bitmap bitmap;	
	
	/**
	 * The size is taken only from the constructor bitmap, and setBitmap does not update it. A
	 * replacement of another size turns about the wrong point.
	 */
	private final int bitmapWidth;
	private final int bitmapHeight;

	public SandboxView(Context context, Bitmap bmp) {
		super(context);
		bitmap = bmp;
		bitmapWidth = bmp.getWidth();
		bitmapHeight = bmp.getHeight();
		setOnTouchListener(this);
	}

	public final void setBitmap(Bitmap bitmap) {		
		this.bitmap = bitmap;
		invalidate();
	}




	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		/**
		 *  The First time we draw...
		 */
		if (!centered) {
			/// getWidth and getHeight return the width and height of the view's area not the Bitmap's area

			int width = getWidth();
			int height = getHeight();

			// position is where the bitmap centre is drawn. Centring waits for the first draw
			// because the view has no size before layout.
			position.set(width/2, height/2);
			centered = true;
		}

		Paint paint = new Paint();
		
		matrix.reset();
		
		// The order is: bitmap centre to origin, rotate, scale about that centre, then move to
		// position. A 200x100 bitmap at scale 2 and position (300,400) spans x 100..500 and y
		// 300..500.
		matrix.postTranslate(-bitmapWidth/2.0f, -bitmapHeight/2.0f);
		// rotation is kept in radians, but postRotate takes degrees.
		matrix.postRotate( (float) (rotation * 180.0 / Math.PI) );
		matrix.postScale(scale, scale);
		matrix.postTranslate(position.getX(), position.getY());
		
		canvas.drawBitmap(bitmap, matrix, paint);
	}
	

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		try
		{
			touchTracker.update(motionEvent);

			// One pointer: drag
			if (touchTracker.getPointerCount() == 1)	
			{
				position.add(touchTracker.moveDelta(0));

			} else if (touchTracker.getPointerCount() == 2) {
				// Two fingers
				Vector2D currentVec = touchTracker.getVector(0,1);
				Vector2D initialVec = touchTracker.getPreviousVector(0,1);
				float currentLength = currentVec.length();
				float initialLength = initialVec.length();
				
				// A zero initial span would divide by zero, so scale is left unchanged in that
				// case.
				if (initialLength != 0) {
					scale *= currentLength / initialLength;
				}
				// angleBetween(current, initial) is the initial angle minus the current one.
				// Subtracting it adds the turn of the finger pair.
				rotation -= Vector2D.angleBetween(currentVec, initialVec);
			}
			
			// This informs the View that it needs to redraw.
			invalidate();
		}
		catch(Throwable e){ }
		
		// Returning true keeps the rest of the gesture coming to this listener, even after a
		// swallowed Throwable.
		return true;
	}

}
