/*
 * Shows a list of strings in a ListView, reusing the room row layout and filling only its name
 * field. Like InfraredAdapter and RoomLvAdapter, it keeps one holder created in the constructor,
 * finds the TextView again on every getView call and picks a single, top, middle or bottom
 * background from the row's index.
 */
package com.evbevio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbevio.evbevio_advanced.R;

import java.util.ArrayList;

public class PhoneAdapter extends BaseAdapter{

	private Context mContext;

	private ArrayList<String> alPhone;

	public PhoneAdapter(Context mContext, ArrayList<String> alPhone) {
		holder = new ViewHolder();
		this.mContext = mContext;
		this.alPhone = alPhone;
	}

	@Override
	public int getCount() {
		return alPhone.size();
	}

	@Override
	public Object getItem(int position) {
		return alPhone.get(position);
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
		// Only the name field is set; the id field keeps whatever the layout or a recycled row
		// left in it.
		holder.tv_name.setText(alPhone.get(position));

		// For example, with five entries index 0 is top, index 4 is bottom and indexes 1 to 3 are
		// middle.
		if (alPhone.size() == 1) {
			
			setBackgroundDrawable(view, R.drawable.leba_bg_single_selector);

		} else if (alPhone.size() == 2) {

			if (position == 0) {

				setBackgroundDrawable(view, R.drawable.leba_bg_top_selector);

			} else if (position == (alPhone.size() - 1)) {

				setBackgroundDrawable(view, R.drawable.leba_bg_bottom_selector);

			}
				
		} else {

			if (position == 0) {
				setBackgroundDrawable(view, R.drawable.leba_bg_top_selector);

			} else if (position == (alPhone.size() - 1)) {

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
	}

}
