/*
 * Shows each MainActivity.Res of the caller's Vector as an image, with its name as the content
 * description. Count and items are read from that Vector on every call, so the adapter reflects
 * whatever the Vector holds when the list asks.
 */
package com.evbevio.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evbevio.evbevio_advanced.MainActivity;

import java.util.Vector;

/**
 * One ImageView per scene picture, in the list's order.
 */
public class SceneAdapter extends BaseAdapter {
	private Context mContext;
	private Vector<MainActivity.Res> list;

	public SceneAdapter(Context context, Vector<MainActivity.Res> list) {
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
		// Casting a recycled view to ImageView holds because getView never returns anything else.
		ImageView iv = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setImageResource(list.get(position).id);
		iv.setContentDescription(list.get(position).name);
		return iv;
	}
}
