/*
 * Feeds a CoverFlow with one item per room, showing a picture and the room name. room_Image maps
 * the first two characters of the name to an index into mImageIds. Three fixed prefixes map
 * straight to 3, 6 and 9, other prefixes are matched against R.array.roomName, and anything
 * unmatched gets 13. getScale shrinks items by half for each step away from the centre.
 */
package com.evbevio.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevio.evbevio_advanced.R;
import com.evbevio.model.RoomData;

import java.util.ArrayList;

public class coverFlowAdapter extends BaseAdapter {
	private ViewHolder holder = null;
	private Context mContext;
	/**
	 * The indexes from room_Image select from here, so 3, 6, 9 and 13, along with the order of
	 * R.array.roomName, must line up with this order.
	 */
	private final Integer[] mImageIds = { R.drawable.room_gallery_parlour,// 客厅
			R.drawable.room_gallery_bed,// 卧室
			R.drawable.room_gallery_kitchen,// 厨房
			R.drawable.room_gallery_toilet,// 卫生间
			R.drawable.room_gallery_sanctum,// 书房
			R.drawable.room_gallery_corridor,// 走廊
			R.drawable.room_gallery_store,// 储物间
			R.drawable.room_gallery_attic,// 阁楼
			R.drawable.room_gallery_garage,// 车库
			R.drawable.room_gallery_basement,// 地下室
			R.drawable.room_gallery_hall,// 门厅
			R.drawable.room_gallery_balcony,// 阳台
			R.drawable.room_gallery_dining,// 餐厅
			R.drawable.room_gallery_patio };// 庭院
	int mGalleryItemBackground;

	private ArrayList<RoomData> allRoom;
	private final String TOILET = "卫生";
	private final String STORAGE = "储物";
	private final String CELLAR = "地下";
	private final String[] roomImage;

	public coverFlowAdapter(Context c, ArrayList<RoomData> allRoom) {
		holder = new ViewHolder();
		mContext = c;
		this.allRoom = allRoom;
		roomImage = mContext.getResources().getStringArray(R.array.roomName);
	}

	public int getCount() {
		return allRoom.size();
	}

	public Object getItem(int position) {
		return allRoom.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = CoverFlow.inflate(mContext, R.layout.coverflowitem, null);
		}
		// The views are looked up again on every call and stored in the one shared holder.
		holder.iv_Image = (ImageView) view.findViewById(R.id.iv);
		holder.tv_Name = (TextView) view.findViewById(R.id.tv);
		String strRoom = allRoom.get(position).getRoomName();

		holder.iv_Image.setImageDrawable(mContext.getResources().getDrawable(mImageIds[room_Image(strRoom)]));
		holder.tv_Name.setText(strRoom);
		return view;
	}

	public float getScale(boolean focused, int offset) {
		// For example, an offset of 0 gives 1.0, ±1 gives 0.5 and ±2 gives 0.25, and focused has
		// no effect on the result.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

	private final class ViewHolder {
		public ImageView iv_Image;
		public TextView tv_Name;
	}

	private int room_Image(String strRoom) {
		int num;
		// Names shorter than two characters are compared whole.
		String str = strRoom.substring(0, Math.min(2, strRoom.length()));
		if (str.equals(TOILET))
			num = 3;
		else if (str.equals(STORAGE))
			num = 6;
		else if (str.equals(CELLAR))
			num = 9;
		else {
			// Each whole entry is compared with the two-character prefix, so only entries exactly
			// equal to that prefix match.
			for (num = 0; num < roomImage.length; num++) {
				if (roomImage[num].equals(str))
					break;
			}
			// 找到了
			if (num != roomImage.length)
				return num;
			// The fallback is 13, the last picture in mImageIds.
			num = 13;
		}
		return num;
	}
}
