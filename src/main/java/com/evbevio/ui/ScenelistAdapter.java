/*
 * Lists the scene devices that DataUtil supplies, one row each with image, name, room, ID and a
 * state button whose label indexes the R.array.deviceState strings. Rows for devices that
 * isWR_RFIR accepts get a square button that opens a dialog with a grid of ten key buttons. Other
 * rows get an arrow button that drops down a popup listing the same state strings. Each choice is
 * written back through DataUtil, then notifyDataSetChanged redraws the rows from that data. The
 * fields mDialog and pop hold the open dialog and popup, and an older one is dismissed before a
 * new one is built.
 */
package com.evbevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbevio.evbevio_advanced.R;
import com.evbevio.model.DeviceData;
import com.evbevio.util.DataUtil;
import com.evbevio.util.DisplayUtil;

import java.util.ArrayList;

public class ScenelistAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DeviceData> list;
	private DataUtil dataUtil;
	private Dialog mDialog;
	private String[] sState;
	private PopupWindow pop;

	/**
	 * The device list is fetched once here, so the rows reflect later DataUtil changes only if
	 * getSceneDevice returns a list that DataUtil keeps updating. sState is shared by the row
	 * labels and the popup entries.
	 */
	public ScenelistAdapter(Context context, DataUtil dataUtil) {
		mContext = context;
		list = dataUtil.getSceneDevice();
		this.dataUtil = dataUtil;
		sState = context.getResources().getStringArray(R.array.deviceState);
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Child lookups run only when a row is first inflated, and the holder rides on the view's
		// tag for recycled rows.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_scene_list, null);
			holder = new ViewHolder();
			holder.iv_device = (ImageView) view.findViewById(R.id.activity_scene_list_item);
			holder.tv_name = (TextView) view.findViewById(R.id.activity_scene_list_name);
			holder.tv_room = (TextView) view.findViewById(R.id.activity_scene_list_room);
			holder.tv_id = (TextView) view.findViewById(R.id.activity_scene_list_id);
			holder.btn = (Button) view.findViewById(R.id.activity_scene_list_btn);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		final DeviceData data = list.get(position);
		holder.tv_name.setText(data.getDeviceName());
		holder.tv_room.setText(data.getRoomName());
		holder.tv_id.setText("设备ID:" + data.getDeviceId());

		// Both branches set background, compound drawable, size and listener, because a recycled
		// row may have been set up by the other branch.
		if (dataUtil.isWR_RFIR(data)) {
			holder.btn.setBackgroundResource(R.drawable.device_choose_btn);
			holder.btn.setCompoundDrawables(null, null, null, null);
			// The square button is 70 dp on each side, and dip2px turns that into pixels for this
			// screen.
			holder.btn.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext, 70),
					DisplayUtil.dip2px(mContext, 70)));
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInfrared(data);
				}
			});
		} else {
			holder.btn.setBackgroundResource(R.drawable.scene_tab_btn_selector);
			holder.btn.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(
					R.drawable.scene_list_btn_click_arrows), null);
			holder.btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup(v, data);
				}
			});
		}
		// sceneStateTOString must return an index inside sState, or the array access throws.
		holder.btn.setText(sState[dataUtil.sceneStateTOString(data)]);
		holder.iv_device.setImageResource(list.get(position).getDeviceImage());
		return view;
	}

	public void showInfrared(final DeviceData data) {
		// Closing any earlier dialog keeps mDialog pointing at the only one that can still be
		// open.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = new Dialog(mContext, R.style.device_dialog);
		mDialog.setContentView(R.layout.infrared_dialog);

		TextView tv = (TextView) mDialog.findViewById(R.id.infrared_dialog_title);
		tv.setText("红外转发ID:" + data.getDeviceId());

		GridView grid = (GridView) mDialog.findViewById(R.id.infrared_dialog_gridview);
		// The grid shows the labels 1 to 10 from this array, while the 0 to 9 grid position is
		// what DataUtil receives.
		int item[] = new int[10];
		for (int i = 0; i < item.length; i++)
			item[i] = i + 1;

		fraredAdapter adapter = new fraredAdapter(item, data);
		grid.setAdapter(adapter);
		Button btn = (Button) mDialog.findViewById(R.id.infrared_dialog_exit);
		btn.getPaint().setFakeBoldText(true);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit button calls updateSceneSum before the refresh, so the rows reflect any
				// key changes made in the grid.
				dataUtil.updateSceneSum();
				notifyDataSetChanged();
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * Grid adapter for one device's infrared keys, whose look is read back from DataUtil each time
	 * a cell is drawn.
	 */
	private class fraredAdapter extends BaseAdapter {
		int[] item;
		DeviceData data;

		public fraredAdapter(int[] item, DeviceData data) {
			this.item = item;
			this.data = data;
		}

		@Override
		public int getCount() {
			return item.length;
		}

		@Override
		public Object getItem(int position) {
			return item[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			Button button;
			if (view == null) {
				button = new Button(mContext);
				// AbsListView.LayoutParams takes raw pixels, so each cell is 80 by 80 pixels
				// whatever the screen density.
				button.setLayoutParams(new AbsListView.LayoutParams(80, 80));
			} else
				button = (Button) view;
			// Only a result of 1 gives the device_stop_normal background, and every other value,
			// including -1 and 0, gives device_choose_btn.
			switch (dataUtil.opinionInfrared(data, position)) {
			case -1:
				setButtonBack(button, R.drawable.device_choose_btn);
				break;
			case 0:
				setButtonBack(button, R.drawable.device_choose_btn);
				break;
			case 1:
				setButtonBack(button, R.drawable.device_stop_normal);
				break;
			default:
				setButtonBack(button, R.drawable.device_choose_btn);
				break;
			}
			button.setText("按键" + item[position]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After setSceneInfraredstate records the change, the grid refresh calls
					// opinionInfrared again to repaint each key.
					dataUtil.setSceneInfraredstate(data, position);
					notifyDataSetChanged();
				}
			});
			return button;
		}

		private void setButtonBack(Button button, int drawable) {
			button.setBackgroundDrawable(mContext.getResources().getDrawable(drawable));
		}
	}

	/**
	 * Shows a dropdown under the clicked button, where the chosen row position becomes the new
	 * scene state for the device.
	 */
	private void popup(View v, final DeviceData data) {
		if (pop != null && pop.isShowing())
			pop.dismiss();

		View view = LayoutInflater.from(mContext).inflate(R.layout.scene_popup, null);
		ListView listView = (ListView) view.findViewById(R.id.scene_popup_sort);
		// The entries are the same sState array, so a clicked position is the same index that
		// sceneStateTOString returns for the row label.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.scene_popup_list_item, sState);
		listView.setFocusable(true);
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				dataUtil.updateNowScene(data, position);
				notifyDataSetChanged();
				pop.dismiss();
				// Clearing pop after dismissal makes the check at the top of popup skip a window
				// that is already closed.
				pop = null;
			}
		});
		// The popup is exactly as wide as the button it hangs from.
		pop = new PopupWindow(view, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// The background drawable is set with setOutsideTouchable so that a touch outside the
		// popup closes it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAsDropDown(v);
		pop.update();
	}

	private final class ViewHolder {
		ImageView iv_device;
		TextView tv_name;
		TextView tv_room;
		TextView tv_id;
		Button btn;
	}
}
