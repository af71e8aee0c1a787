/*
 * Draws a round background and six round buttons with text labels, and turns taps into item
 * numbers for a listener. itemX and itemY are the single source of the geometry for both drawing
 * and hit testing, so the drawn buttons and the touch targets line up. onTouchEvent remembers the
 * item under the finger on DOWN and reports it only when the UP lands on that same item.
 */
package com.evbevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.evbevio.evbevio_advanced.R;

/**
 * Main menu wheel: six labelled items on a disk of the given radius around (centreX, centreY),
 * item i at i*60 degrees clockwise from the top and 2/3 radius out. A tap reports the nearest
 * item when it lands within half a radius of it; dpi sizes the labels.
 */
public class TurnplateView extends View {
	private static final String[] NAMES = { "控制", "视频", "系统", "情景", "报警", "天气" };
	private int centreX, centreY, radius;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTurnplateListener listener;
	private int downItem = -1;
	private Drawable bg, item;

	public TurnplateView(Context context, int centreX, int centreY, int radius, int dpi) {
		super(context);
		this.centreX = centreX;
		this.centreY = centreY;
		this.radius = radius;
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// 14 px at 160 dpi, scaled linearly: 21 px at 240 dpi.
		paint.setTextSize(14 * dpi / 160f);
		bg = getResources().getDrawable(R.drawable.wheel_bg);
		bg.setBounds(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		item = getResources().getDrawable(R.drawable.wheel_val);
	}

	public interface OnTurnplateListener {
		public void onPointTouch(int num);
	}

	public void setOnTurnplateListener(OnTurnplateListener l) {
		listener = l;
	}

	private float itemX(int i) {
		// Item i sits at i*60 degrees. With radius 150 it is 100 from centre, so item 1 is
		// 100*sin(60°) ≈ 86.6 right of centre and 50 above it.
		return centreX + radius * 2 / 3f * (float) Math.sin(Math.PI * i / 3);
	}

	private float itemY(int i) {
		return centreY - radius * 2 / 3f * (float) Math.cos(Math.PI * i / 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bg.draw(canvas);
		// Each button is drawn as a square of side radius/2 centred on its point.
		int r = radius / 4;
		for (int i = 0; i < NAMES.length; i++) {
			int x = (int) itemX(i), y = (int) itemY(i);
			item.setBounds(x - r, y - r, x + r, y + r);
			item.draw(canvas);
			// Shifting the baseline by -(ascent+descent)/2 centres the label vertically on the
			// button.
			canvas.drawText(NAMES[i], x, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	private int itemAt(float x, float y) {
		int item = -1;
		// Starting the minimum at radius/2 makes a tap farther than that from every item centre
		// return -1; integer division gives 75 for radius 150 or 151.
		double min = radius / 2;
		for (int i = 0; i < NAMES.length; i++) {
			double d = Math.hypot(x - itemX(i), y - itemY(i));
			if (d < min) {
				min = d;
				item = i;
			}
		}
		return item;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int item = itemAt(event.getX(), event.getY());
		// Returning false for a DOWN outside every item declines the gesture, so its later events
		// are not delivered to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downItem = item;
			return item != -1;
		}
		// A press that slides from one button to another reports nothing, since the UP item must
		// equal the DOWN item.
		if (event.getAction() == MotionEvent.ACTION_UP && item != -1 && item == downItem && listener != null) {
			listener.onPointTouch(item);
		}
		return true;
	}
}
