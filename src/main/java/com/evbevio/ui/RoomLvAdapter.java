/*
 * Lists rooms in a ListView, one row per RoomData showing its name and its room id behind an "ID:"
 * prefix. The background is single, top, middle or bottom by index, as in InfraredAdapter and
 * PhoneAdapter. A single holder created in the constructor is refilled with the current row's
 * TextViews on each getView call instead of being attached to the view.
 */
package com.evbevio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbevio.evbevio_advanced.R;
import com.evbevio.model.RoomData;

import java.util.ArrayList;

public class RoomLvAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<RoomData> roomData;

	/**
	 * Keeps the caller's list by reference, so it must not be null, and later edits appear after
	 * notifyDataSetChanged.
	 */
	public RoomLvAdapter(Context mContext, ArrayList<RoomData> allRoom) {
		holder = new ViewHolder();
		this.mContext = mContext;
		this.roomData = allRoom;
	}

	@Override
	public int getCount() {
		return roomData.size();
	}

	@Override
	public Object getItem(int position) {
		return roomData.get(position);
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
		
		

		holder.tv_name.setText(roomData.get(position).getRoomName());
		holder.tv_id.setText("ID:" + roomData.get(position).getRoomId());
		// With three rooms, index 0 takes the top background, 1 the middle and 2 the bottom; a
		// lone room takes the single background.
		if (roomData.size() == 1) {
			
			setBackgroundDrawable(view, R.drawable.leba_bg_single_selector);

		} else if (roomData.size() == 2) {

			if (position == 0) {

				setBackgroundDrawable(view, R.drawable.leba_bg_top_selector);

			} else if (position == (roomData.size() - 1)) {

				setBackgroundDrawable(view, R.drawable.leba_bg_bottom_selector);

			}
				
		} else {

			if (position == 0) {
				setBackgroundDrawable(view, R.drawable.leba_bg_top_selector);

			} else if (position == (roomData.size() - 1)) {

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
