/*
 * Two-state switch drawn from a track image chosen by the state plus a square knob as tall as the
 * view. The state lives in isChecked: setCheck stores it and redraws, and a finished touch goes
 * through setCheck and then tells the registered listener.
 */
package com.evbevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evbevio.evbevio_advanced.R;

/**
 * On/off slide switch: the knob sits right when on. A tap toggles it and reports the new state;
 * setCheck changes it silently.
 */
public class SlipButton extends View {
	private boolean isChecked;
	private OnChangedListener listener;
	private Drawable off, on, knob;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		off = getResources().getDrawable(R.drawable.split_left_1);
		on = getResources().getDrawable(R.drawable.split_right_1);
		knob = getResources().getDrawable(R.drawable.split_1);
	}

	public interface OnChangedListener {
		public void OnChanged(boolean CheckState);
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	/**
	 * Unlike a tap, this does not call the listener.
	 */
	public void setCheck(boolean check) {
		isChecked = check;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 64x32 dp, e.g. 128x64 px at density 2; resolveSize lets an exact or smaller
		// parent spec win.
		setMeasuredDimension(resolveSize((int) (64 * d), widthMeasureSpec),
				resolveSize((int) (32 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		Drawable track = isChecked ? on : off;
		track.setBounds(0, 0, w, h);
		track.draw(canvas);
		// The knob is an h-by-h square: on a 128x64 view it covers x 0..64 when off and 64..128
		// when on.
		knob.setBounds(isChecked ? w - h : 0, 0, isChecked ? w : h, h);
		knob.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An UP anywhere in the view toggles. Returning true for every action keeps the gesture's
		// later events, including the UP, coming here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setCheck(!isChecked);
			if (listener != null) {
				listener.OnChanged(isChecked);
			}
		}
		return true;
	}
}
