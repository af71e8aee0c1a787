/*
 * Feeds DragListView one row per switch key from the list it shares with its creator. The adapter
 * keeps that list object, so changes to it appear when the rows are next drawn.
 */
package com.evbevio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevio.evbevio_advanced.R;
import com.evbevio.model.DeviceData;

import java.util.ArrayList;

/**
 * One drag_list_item row per switch key (key number in state[0]): id, type, room and key, with
 * the device image as the drag handle.
 */
public class DragListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DeviceData> list;

	public DragListAdapter(Context context, ArrayList<DeviceData> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A reused row is rewritten in full below, so it never shows a previous device's text.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.drag_list_item, null);
		}
		DeviceData data = list.get(position);
		((TextView) convertView.findViewById(R.id.drag_list_item_text)).setText("ID:" + data.getDeviceId()
				+ "  " + data.getDeviceName() + "  " + data.getRoomName() + "  按键" + data.getState()[0]);
		((ImageView) convertView.findViewById(R.id.drag_list_item_image)).setImageResource(data.getDeviceImage());
		return convertView;
	}
}
