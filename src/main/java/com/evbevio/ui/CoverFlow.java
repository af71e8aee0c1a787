/*
 * Draws each Gallery child through a matrix computed from its distance to the selected item, with
 * the shrink factor taken from the adapter, which must be a coverFlowAdapter.
 */
package com.evbevio.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;
import android.view.animation.Transformation;

/**
 * Room strip: the selected item in front, side items turned away and shrunk by
 * coverFlowAdapter.getScale.
 */
public class CoverFlow extends Gallery {
	private Camera mCamera = new Camera();

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	/**
	 * Only the non-circular mode is used: the strip stops at its first and last room.
	 */
	public void setCircleMode(boolean isCircle) {
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int offset = getPositionForView(child) - getSelectedItemPosition();
		float scale = ((coverFlowAdapter) getAdapter()).getScale(offset == 0, offset);
		int w = child.getWidth() / 2, h = child.getHeight() / 2;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		// Turns side items by 40 degrees, with opposite signs on the two sides; the selected item
		// has offset 0 and stays flat.
		mCamera.rotateY(-Math.signum(offset) * 40);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// The two translations make rotation and scaling pivot on the child's centre, not its
		// top-left corner.
		matrix.preTranslate(-w, -h);
		matrix.postScale(scale, scale);
		matrix.postTranslate(w, h);
		return true;
	}
}
