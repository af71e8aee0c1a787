/*
 * Feeds a ListView with alarm records from the list given at construction, one row per
 * CallPoliceData entry showing device id and name, room, and the date and time in two separate
 * fields. Rows are recycled through a holder attached as the view's tag, so each inflated layout
 * has its TextViews looked up only once.
 */
package com.evbevio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbevio.evbevio_advanced.R;
import com.evbevio.model.CallPoliceData;

import java.util.ArrayList;

public class AlarmmessageAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Held by reference, so edits to the caller's list appear after notifyDataSetChanged; a null
	 * list makes getCount throw.
	 */
	private ArrayList<CallPoliceData> list;
	
	public AlarmmessageAdapter(Context mContext,ArrayList<CallPoliceData> list){
		this.mContext = mContext;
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
		// The position doubles as the id, so ids shift whenever entries are added or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		// A fresh row inflates the layout and caches its four TextViews in a holder stored as the
		// view's tag; a recycled row reads that holder back instead of searching the views again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.alarmmessage_list_item,null);
			viewHolder = new ViewHolder();
			viewHolder.tv_device = (TextView) convertView.findViewById(R.id.activity_alarmmessage_list_device);
			viewHolder.tv_room = (TextView) convertView.findViewById(R.id.activity_alarmmessage_list_room);
			viewHolder.tv_time_1 = (TextView) convertView.findViewById(R.id.activity_alarmmessage_list_call_time_1);
			viewHolder.tv_time_2 = (TextView) convertView.findViewById(R.id.activity_alarmmessage_list_call_time_2);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CallPoliceData callData = list.get(position);
		
		viewHolder.tv_device.setText("ID:"+callData.getDeviceId()+" 设备名:"+callData.getDeviceName());
		viewHolder.tv_room.setText("房间:"+callData.getRoomName());
		viewHolder.tv_time_1.setText(callData.getDate());
		viewHolder.tv_time_2.setText(callData.getTime());
		
		return convertView;
	}
	
	private final class ViewHolder{
		TextView tv_device;
		TextView tv_room;
		TextView tv_time_1;
		TextView tv_time_2;
	}

}
