/*
 * Adds drag and drop to a ListView. A press on a row's handle puts a translucent snapshot of the
 * row into the root view's overlay. Every later event moves it under the finger, and lift or
 * cancel removes it. dragImage is non-null exactly while a drag runs, and it decides whether
 * events go to the list's own scrolling.
 */
package com.evbevio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbevio.evbevio_advanced.R;
import com.evbevio.evbevio_advanced.SystemTeleswitch;

/**
 * A row pressed on its drag_list_item_image follows the finger as a picture over the window; the
 * drop hands the row's position and the drop point in window pixels to SystemTeleswitch.coord.
 * Touches elsewhere scroll the list as usual.
 */
public class DragListView extends ListView {
	private int dragPos;
	private int grabX, grabY;
	private BitmapDrawable dragImage;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		int[] loc = new int[2];
		getLocationInWindow(loc);
		ViewGroup root = (ViewGroup) getRootView();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			dragPos = pointToPosition(x, y);
			if (dragPos != INVALID_POSITION) {
				View row = getChildAt(dragPos - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.drag_list_item_image);
				// x is made row-relative before it is compared with the handle's own left and
				// right.
				if (x - row.getLeft() >= handle.getLeft() && x - row.getLeft() < handle.getRight()) {
					Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
					row.draw(new Canvas(bitmap));
					dragImage = new BitmapDrawable(getResources(), bitmap);
					dragImage.setAlpha(160);
					dragImage.setBounds(0, 0, row.getWidth(), row.getHeight());
					grabX = x;
					// The finger's offset inside the row, so a row top of 120 and a touch at 150
					// give 30, keeps the picture from jumping when the drag starts.
					grabY = y - row.getTop();
					root.getOverlay().add(dragImage);
					// Stops parent views from taking over the gesture while the row is dragged.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		if (dragImage == null) {
			return super.onTouchEvent(ev);
		}
		int wx = loc[0] + x, wy = loc[1] + y;
		Rect bounds = dragImage.copyBounds();
		bounds.offsetTo(wx - grabX, wy - grabY);
		dragImage.setBounds(bounds);
		root.invalidate();
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			root.getOverlay().remove(dragImage);
			dragImage = null;
			// Only a real lift counts as a drop; a cancel just removes the picture.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				((SystemTeleswitch) getContext()).coord(dragPos, wx, wy);
			}
		}
		return true;
	}
}
