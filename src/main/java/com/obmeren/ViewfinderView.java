package com.obmeren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * This view is overlaid on top of the camera preview. It draws an overlay
 * image and, optionally, animated cross hair lines.
 * 
 */
public final class ViewfinderView extends View {

	private int scannerAlpha;
	/**
	 * Pulse steps for the cross hair, one per frame; eight steps at 100 ms repeat every 0.8 s.
	 */
	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private static final long ANIMATION_DELAY = 100L;
	private final Paint paint;
	private final Context context;
	private Bitmap overlayImage;
	private Rect frame;
	private Point screenResolution;
	private int screenWidth;
	private int screenHeight;
	// Whether to draw the cross hair lines.
	private boolean showCrossHairLine;

	public void setCrossHairLine(boolean showCrossHairLine) {
		this.showCrossHairLine = showCrossHairLine;
	}

	public ViewfinderView(Context context, Point windowDimensions, int width,
			int height) {
		super(context);
		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		this.context = context;
		this.screenResolution = windowDimensions;
		this.screenWidth = width;
		this.screenHeight = height;
		paint = new Paint();
		// Both offsets are zero when the resolution equals width and height, as CaptureActivity
		// passes them.
		int leftOffset = (screenResolution.x - screenWidth) / 2;
		int topOffset = (screenResolution.y - screenHeight) / 2;
		this.frame = new Rect(leftOffset, topOffset, width + leftOffset,
				topOffset + height);
		int resID = getResources().getIdentifier("barcodeimage", "drawable",
				context.getPackageName());
		overlayImage = BitmapFactory.decodeResource(getResources(), resID);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Stop here if we have not setup a framing Rect yet.
		if (frame == null) {
			return;
		}
		if (this.showCrossHairLine == true) {

			paint.setColor(Color.parseColor("#A2F746"));
			paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
			// The modulo wraps the index back to 0 after the last step.
			scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
			int middle = frame.height() / 2 + frame.top;
			canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1,
					middle + 2, paint);

			int crossX, crossY;
			crossX = frame.width() / 2 + 2;
			// The vertical bar is 150 px tall and 4 px wide. Its x is measured from the view's
			// edge, so it is centred only while frame.left is 0.
			crossY = middle - 75;
			int crossX2, crossY2;
			crossX2 = frame.width() / 2 - 2;
			crossY2 = middle + 75;

			canvas.drawRect(crossX, crossY, crossX2, crossY2, paint);

			// Request another update at the animation interval, but only
			// repaint the cross hair area.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left + 2, crossY,
					frame.right - 1, crossY2);
		}

		// Drawn after the lines, so the overlay sits above them, scaled to fill the frame.
		canvas.drawBitmap(overlayImage, null, frame, null);

	}

	public void drawViewfinder() {
		this.invalidate();
	}

}
