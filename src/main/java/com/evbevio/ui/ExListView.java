/*
 * Adapts a map from integer keys to device lists for an ExpandableListView. Each map entry is a
 * group headed by its first device's room name, and each device in that list is a child row
 * showing its name, its id and an online label. Group positions are indexes into the map's entry
 * set, turned into an array on every call, so the grouping depends on the map keeping a fixed
 * iteration order while the list is shown. Child rows get a single, top, middle or bottom
 * background from their place in the group.
 */
package com.evbevio.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evbevio.evbevio_advanced.R;
import com.evbevio.model.DeviceData;

import java.util.ArrayList;
import java.util.Map;

public class ExListView extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Held by reference. Each group lookup copies the whole entry set into a new array, so every
	 * access costs time in proportion to the number of groups.
	 */
	private Map<Integer, ArrayList<DeviceData>> map;

	@Override
	public int getChildrenCount(int groupPosition) {

		// Counts the devices in the entry found at this position of the map's iteration order.
		Map.Entry<Integer, ArrayList<DeviceData>> entry = (Map.Entry<Integer, ArrayList<DeviceData>>) map
				.entrySet().toArray()[groupPosition];

		return entry.getValue().size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getGroup(int groupPosition) {
	
		// Returns the Map.Entry itself, not its device list.
		return map.entrySet().toArray()[groupPosition];
		
	}

	@Override
	public int getGroupCount() {
		return map.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	private final class ViewHolder {

		TextView groupName;
		TextView childName;
		TextView childId;
		TextView childOnline;
		View view;

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holderHead;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.member_listview, null);

			holderHead = new ViewHolder();
			holderHead.groupName = (TextView) convertView
					.findViewById(R.id.initialize_group_txt);

			convertView.setTag(holderHead);
		} else {

			holderHead = (ViewHolder) convertView.getTag();

		}

		// The header text comes from the first device in the group, so an empty device list throws
		// IndexOutOfBoundsException here.
		Map.Entry<Integer, ArrayList<DeviceData>> entry = (Map.Entry<Integer, ArrayList<DeviceData>>) map
				.entrySet().toArray()[groupPosition];
		ArrayList<DeviceData> groupList = entry.getValue();

		holderHead.groupName.setText(groupList.get(0).getRoomName());

		convertView.setClickable(true);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions that change when the map changes, so they are reported as
		// unstable.
		return false;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,

	boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.device_lv_item, null);

			holder = new ViewHolder();
			holder.view = convertView.findViewById(R.id.device_lv_view);
			holder.childName = (TextView) convertView
					.findViewById(R.id.device_lv_name_tv);

			holder.childId = (TextView) convertView
					.findViewById(R.id.device_lv_id_tv);

			holder.childOnline = (TextView) convertView

			.findViewById(R.id.device_lv_online);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		Map.Entry<Integer, ArrayList<DeviceData>> entry = (Map.Entry<Integer, ArrayList<DeviceData>>) map
				.entrySet().toArray()[groupPosition];
		ArrayList<DeviceData> childList = entry.getValue();
		DeviceData deviceData = childList.get(childPosition);

		holder.childName.setText(deviceData.getDeviceName());
		holder.childId.setText("ID:" + deviceData.getDeviceId());
		byte[] state = deviceData.getState();

		// The offline label, drawn in black through an HTML font tag, is shown only when the first
		// two state bytes both equal 0xE8; any other pair shows the online label. The state array
		// needs at least two bytes.
		if (state[0] == (byte) 0xE8 && state[1] == (byte) 0xE8)
		{
			holder.childOnline.setText(Html.fromHtml("<font color='#000000'>不在线</FONT>"));
		} else
		{
			holder.childOnline.setText("在线");
		}

		// The background depends on where the child sits in its group: alone, first, last or in
		// the middle. The divider view is hidden on the first row and shown on the others.
		if (childList.size() == 1) {

			holder.view.setVisibility(View.GONE);
			setBackgroundDrawable(convertView, R.drawable.leba_bg_single_selector);

		} else if (childList.size() == 2) {

			// With two devices, index 0 is the top row and index 1 the bottom row, so no middle
			// case is needed.
			if (childPosition == 0) {

				holder.view.setVisibility(View.GONE);
				setBackgroundDrawable(convertView, R.drawable.leba_bg_top_selector);

			} else if (childPosition == (childList.size() - 1)) {

				holder.view.setVisibility(View.VISIBLE);
				setBackgroundDrawable(convertView, R.drawable.leba_bg_bottom_selector);

			}

		} else {

			if (childPosition == 0) {
				holder.view.setVisibility(View.GONE);
				setBackgroundDrawable(convertView, R.drawable.leba_bg_top_selector);

			} else if (childPosition == (childList.size() - 1)) {

				holder.view.setVisibility(View.VISIBLE);
				setBackgroundDrawable(convertView, R.drawable.leba_bg_bottom_selector);

			} else {

				holder.view.setVisibility(View.VISIBLE);
				setBackgroundDrawable(convertView, R.drawable.leba_bg_mid_selector);

			}
		}

		return convertView;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		Map.Entry<Integer, ArrayList<DeviceData>> entry = (Map.Entry<Integer, ArrayList<DeviceData>>) map
				.entrySet().toArray()[groupPosition];

		return entry.getValue().get(childPosition);

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within a group, so the same id repeats across groups.
		return childPosition;
	}

	public ExListView(Context context, Map<Integer, ArrayList<DeviceData>> map) {
		this.context = context;
		this.map = map;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void setBackgroundDrawable(View convertView, int resID) {
		convertView.setBackgroundDrawable(context.getResources().getDrawable(resID));
	}

}
