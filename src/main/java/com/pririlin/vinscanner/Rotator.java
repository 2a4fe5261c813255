/*
 * Frame layout that, while its rotated flag is on, draws each child turned 180 degrees at the
 * mirrored position. setRotated acts only on a change, toggling static transformations and
 * requesting layout and redraw.
 */
package com.pririlin.vinscanner;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class Rotator extends FrameLayout {

	private boolean rotated;

	@SuppressWarnings("unused")
	public Rotator(Context context, AttributeSet attrs) {	
		super(context, attrs);
	}
	
	/**
	 * Rotating 180 degrees about the origin maps (x, y) to (-x, -y), so translating by the child's
	 * size brings it back into its box; a 100x50 child's corner (0, 0) lands at (100, 50).
	 */
	protected boolean getChildStaticTransformation(View child, Transformation transformation) {			
		Matrix transformationMatrix = transformation.getMatrix();
		transformationMatrix.reset();
		transformationMatrix.postRotate(180);
		transformationMatrix.postTranslate(child.getWidth(), child.getHeight());
		return true;
	}

	@SuppressWarnings("unused")
	public boolean isRotated() {
		return this.rotated;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int width=right-left;
		int height=bottom-top;

		if(this.rotated) {

			int count = getChildCount();

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				int oldleft = child.getLeft();
				int oldtop = child.getTop();

				// Mirrors each child inside the parent: in a 300-wide frame a 100-wide child at
				// left 20 moves to left 180, right 280.
				int newleft = width - child.getWidth() - oldleft;
				int newtop = height - child.getHeight() - oldtop;

				child.layout(newleft, newtop, width - oldleft, height - oldtop);
			} // for children
		} // if rotated
	}

	@SuppressWarnings("unused")
	public void setRotated(boolean rotated) 
	{
		if(this.rotated != rotated) 
		{
			this.rotated = rotated;
			setStaticTransformationsEnabled(rotated);
			requestLayout();
			invalidate();
			
		}

		

	}		
	
}
