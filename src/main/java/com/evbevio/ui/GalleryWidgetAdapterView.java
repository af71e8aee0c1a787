/*
 * Creates every adapter view at once in setAdapter, with no recycling and no watching for data
 * changes, so new data needs setAdapter again. Measuring makes each child a square of width /
 * maxInOneLine, and layout fills rows left to right. A lift inside a child is reported through
 * OnItemClick.
 */
package com.evbevio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.evbevio.evbevio_advanced.R;

/**
 * Lays the adapter's pictures out in rows of at most maxInOneLine square cells across the width,
 * and reports the picture a tap lands on.
 */
public class GalleryWidgetAdapterView extends AdapterView<Adapter> {
	private Adapter mAdapter;
	private int maxInOneLine;
	private OnItemClick mClick;

	public GalleryWidgetAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GalleryWidgetAdapterView);
		// 3 per row when the layout sets no maxInOneLine.
		maxInOneLine = a.getInt(R.styleable.GalleryWidgetAdapterView_maxInOneLine, 3);
		a.recycle();
	}

	public interface OnItemClick {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Takes OnItemClick, not View.OnClickListener, so it overloads the View method instead of
	 * overriding it.
	 */
	public void setOnClickListener(OnItemClick click) {
		mClick = click;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			addViewInLayout(adapter.getView(i, null, this), i, generateDefaultLayoutParams(), true);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = width / maxInOneLine;
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		// Rows are rounded up. 7 children at 3 per row need 3 rows, so at 720 pixels wide each
		// cell is 240 and the wanted height is 720, which resolveSize then fits to the parent's
		// limit.
		int rows = (getChildCount() + maxInOneLine - 1) / maxInOneLine;
		setMeasuredDimension(width, resolveSize(rows * cell, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = i % maxInOneLine * child.getMeasuredWidth();
			int top = i / maxInOneLine * child.getMeasuredHeight();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift point is tested, so a tap counts where the finger leaves, and every event
		// is consumed by the true below.
		if (event.getAction() == MotionEvent.ACTION_UP && mClick != null) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).getHitRect(rect);
				if (rect.contains((int) event.getX(), (int) event.getY())) {
					mClick.onItemClick(this, getChildAt(i), i, mAdapter.getItemId(i));
				}
			}
		}
		return true;
	}
}
