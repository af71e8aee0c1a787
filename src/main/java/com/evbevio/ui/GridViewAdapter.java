/*
 * Fills a room's control grid with one cell per device. Each cell takes its picture from the
 * model's own getDeviceImage, so state decides the icon, and shows the type name as its caption.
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
 * One control_gridview_item per device of the room: its state image and its name.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DeviceData> list;

	public GridViewAdapter(Context context, ArrayList<DeviceData> list) {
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
		// The id is just the position, so it changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A reused cell gets both image and text set again below, so no earlier device's look
			// is left.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.control_gridview_item, null);
		}
		DeviceData data = list.get(position);
		((ImageView) convertView.findViewById(R.id.gridview_item_iv)).setImageResource(data.getDeviceImage());
		((TextView) convertView.findViewById(R.id.gridview_item_tv)).setText(data.getDeviceName());
		return convertView;
	}
}
