/*
 * Shows each MonitoringInfo of the caller's list as a video_list row, with its describe text in
 * the name field and its address in the address field. Rows are recycled: the layout is inflated
 * only when no convertView comes in, and both texts are set on every call, so a reused row never
 * keeps another camera's values.
 */
package com.evbevio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbevio.evbevio_advanced.R;
import com.evbevio.model.MonitoringInfo;

import java.util.ArrayList;

/**
 * One video_list row per camera: its name and its address.
 */
public class VideoAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MonitoringInfo> list;

	public VideoAdapter(Context context, ArrayList<MonitoringInfo> list) {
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
			// Inflating with a null parent means the layout root's own layout parameters from the
			// XML are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_list, null);
		}
		((TextView) convertView.findViewById(R.id.video_list_tv_name)).setText(list.get(position).getDescribe());
		((TextView) convertView.findViewById(R.id.video_list_tv_ads)).setText(list.get(position).getAddress());
		return convertView;
	}
}
