/*
 * Lists infrared devices in a ListView, one row per DeviceData showing the device name and room
 * name, with a background picked from the row's place in the list. One holder object is created in
 * the constructor and shared by every row. Each getView call finds both TextViews on the row being
 * bound and writes them into that holder, so it only ever refers to the current row.
 */
package com.evbevio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbevio.evbevio_advanced.R;
import com.evbevio.model.DeviceData;

import java.util.ArrayList;

public class InfraredAdapter extends BaseAdapter{

	private Context mContext;

	private ArrayList<DeviceData> infraredList;

	public InfraredAdapter(Context mContext, ArrayList<DeviceData> infraredList) {
		// The holder is created here rather than per row. The field initializer's null runs before
		// the constructor body, so this assignment is the one that stays.
		holder = new ViewHolder();
		this.mContext = mContext;
		this.infraredList = infraredList;
	}

	@Override
	public int getCount() {
		return infraredList.size();
	}

	@Override
	public Object getItem(int position) {
		return infraredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 private ViewHolder holder = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {

			view = LayoutInflater.from(mContext).inflate(
					R.layout.room_lv_item, null);
		}

		holder.tv_name = (TextView) view.findViewById(R.id.room_lv_name_tv);
		holder.tv_id = (TextView) view.findViewById(R.id.room_lv_id_tv);
		holder.tv_id.setText( infraredList.get(position).getDeviceName());
		holder.tv_name.setText(infraredList.get(position).getRoomName());

		// A lone item gets the single background. Otherwise index 0 is top, the last index is
		// bottom and every index between them is middle.
		if (infraredList.size() == 1) {
			
			setBackgroundDrawable(view, R.drawable.leba_bg_single_selector);

		} else if (infraredList.size() == 2) {

			if (position == 0) {

				setBackgroundDrawable(view, R.drawable.leba_bg_top_selector);

			} else if (position == (infraredList.size() - 1)) {

				setBackgroundDrawable(view, R.drawable.leba_bg_bottom_selector);

			}
				
		} else {

			if (position == 0) {
				setBackgroundDrawable(view, R.drawable.leba_bg_top_selector);

			} else if (position == (infraredList.size() - 1)) {

				setBackgroundDrawable(view, R.drawable.leba_bg_bottom_selector);

			} else {

				setBackgroundDrawable(view, R.drawable.leba_bg_mid_selector);

			}
		}

		return view;
	}
	
	private void setBackgroundDrawable(View view, int resID) {
		
		view.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
		
	}
	
	private final class ViewHolder {
		TextView tv_name;
		TextView tv_id;
	}

}
