/*
 * Draws the standard horizontal progress bar, then paints the progress as a whole-number
 * percentage over its centre, with text 70% of the bar's height.
 */
package com.evbevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that writes its percentage in the middle, e.g. "40%".
 */
public class MyProgress extends ProgressBar {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setTextSize(getHeight() * 0.7f);
		// Integer division truncates, so progress 2 of max 3 shows "66%". Adding
		// -(ascent+descent)/2 to the middle puts the baseline where the text is vertically
		// centred.
		canvas.drawText(getProgress() * 100 / getMax() + "%", getWidth() / 2,
				(getHeight() - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
	}
}
