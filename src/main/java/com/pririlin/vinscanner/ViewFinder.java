/*
 * Stretches a bitmap, loaded from the drawable resource named barcodeimage, across the whole view
 * on each draw while setRunning has switched it on, and draws nothing while it is off.
 */
package com.pririlin.vinscanner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.eldalin.deus.myusedcar.R;

public class ViewFinder extends View {
	private final Paint paint;
	private final int maskColor;
	private final int laserColor;
	private final int darkColor;
	private final int lightColor;
	private final Rect box = new Rect();
	/**
	 * Starts false, so nothing is drawn until setRunning(true) is called.
	 */
	private boolean running = false;

	// This constructor is used when the class is built from an XML resource.
	public ViewFinder(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		darkColor = resources.getColor(R.color.viewfinder_dark_line);
		lightColor = resources.getColor(R.color.viewfinder_light_line);

		String packageName = context.getPackageName();
		// The image is found by name at runtime in the app's own package rather than through the R
		// class.
		int image = getResources().getIdentifier("barcodeimage", "drawable",
				packageName);
		overlayImage = BitmapFactory.decodeResource(getResources(), image);
	}

	boolean isRunning() {
		return running;
	}

	private Bitmap overlayImage;
	private Rect clipRect = new Rect();
	/**
	 * Reused on every draw, so onDraw allocates no Rect.
	 */
	private Rect frame = new Rect();

	@Override
	protected void onDraw(Canvas canvas) {
		if (!running) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		// Stretch the overlay image over the whole view
		frame.set(0, 0, width, height);

		// A null source rectangle takes the whole bitmap, scaled to fill frame, and a null paint
		// uses default drawing.
		canvas.drawBitmap(overlayImage, null, frame, null);
	}

	void setRunning(boolean r) {
		// Only an actual change of state calls invalidate, so repeating the same value causes no
		// redraw.
		if (running != r) {
			running = r;
			invalidate();
		}
	}
}
