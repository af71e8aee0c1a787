/*
 * Lists every device grouped in an expandable list and flips to a registration form to add or edit
 * one. Tapping a device fills the form with its ID and name, and the register button fills the
 * form with the next free ID. Add and update first check the ID and name, pass them with the
 * selected room index to DataUtil, and on success reload the list and move the ID field on to the
 * next value. Long-pressing a device deletes it. The map field and the adapter are rebuilt
 * together in refreshListView. frontView and versoView switch between the list page and the form
 * page after each rotation.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbevio.model.DeviceData;
import com.evbevio.ui.DialogFactory;
import com.evbevio.ui.ExListView;
import com.evbevio.util.DataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DeviceActivity extends Activity implements OnClickListener {
	private Context mContext;
	private MainApplication application;
	private DataUtil dataUtil;
	/**
	 * Filled from getMapSet at start and replaced with getAllDevice output on each refresh.
	 */
	private Map<Integer, ArrayList<DeviceData>> map;// 存储系统中的所有设备数据
	private List<String> allRoomName;
	private ExListView exAdapter;
	private ExpandableListView mlistView;
	// 布局容器
	private ViewGroup mContainer;
	// 注册的控件：设备ID、设备名、房间名、添加按钮、修改按钮
	private EditText mId, mName;
	private Spinner mSpRoom;

	private TextView mTvPrompt;
	private LinearLayout mRegister;
	private Button mBtnRegister, mAdd, mUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_device);
		initData();
		initAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		dataUtil.setmActivity(this);
		// The room list and the device list are reloaded each time the activity comes back to the
		// foreground.
		allRoomName = dataUtil.getRoomList();
		ArrayAdapter<String> adapterRoom = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, allRoomName);
		mSpRoom.setAdapter(adapterRoom);
		refreshListView();
	}

	private void initData() {
		mContext = this;
		application = (MainApplication) getApplication();
		dataUtil = application.getInstance(mContext);
		dataUtil.setmActivity(this);
		map = dataUtil.getMapSet();
		allRoomName = dataUtil.getRoomList();
	}

	/**
	 * 初始化ExpandableListView的设置及点击事件的初始化
	 * */
	private void initAdapter() {
		mContext = this;
		mContainer = (ViewGroup) findViewById(R.id.system_device_layout);
		mTvPrompt = (TextView) findViewById(R.id.system_device_prompt_tv);
		mId = (EditText) findViewById(R.id.system_device_id);
		mName = (EditText) findViewById(R.id.system_device_name);
		mSpRoom = (Spinner) findViewById(R.id.system_for_room_name);
		ArrayAdapter<String> adapterRoom = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, allRoomName);
		mSpRoom.setAdapter(adapterRoom);
		// The name field cannot be typed into. It is filled from a list click or setDeviceType.
		mName.setKeyListener(null);// 不可编辑
		mBtnRegister = (Button) findViewById(R.id.system_device_register_btn);
		mAdd = (Button) findViewById(R.id.system_device_add_btn);
		mUpdate = (Button) findViewById(R.id.system_device_update_btn);
		mRegister = (LinearLayout) findViewById(R.id.system_device_register_layout);

		mlistView = (ExpandableListView) findViewById(R.id.system_device_expandablelistview);
		exAdapter = new ExListView(mContext, map);
		mlistView.setAdapter(exAdapter);
		// Every group starts expanded.
		for (int i = 0; i < map.size(); i++) {
			mlistView.expandGroup(i);
		}
		mlistView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are passed to SystemActivity's gesture detector when it exists.
				// Returning false still lets the list handle scrolling and clicks.
				if (SystemActivity.mGestureDetector != null) {
					SystemActivity.mGestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});
		mlistView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The group index is resolved by position in the map's entry-set iteration order.
				Entry<Integer, ArrayList<DeviceData>> entry = (Entry<Integer, ArrayList<DeviceData>>) map
						.entrySet().toArray()[groupPosition];
				ArrayList<DeviceData> deviceList = entry.getValue();
				DeviceData data = deviceList.get(childPosition);

				mId.setText(String.valueOf(data.getDeviceId()));
				mName.setText(data.getDeviceName());

				// 应用旋转动画
				DialogFactory.applyRotation(mContainer, childPosition, 0, 90,
						mlistView, mRegister, mRegister);
				// The form becomes visible as the rotation starts, with the device's ID and name
				// already filled in.
				versoView();

				return true;
			}
		});
		// 注册一个新的菜单
		mlistView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenuInfo menuInfo) {
						// This is the only menu entry, used to delete a device.
						menu.add(0, 0, 0, "删除设备");
					}
				});

		// 按钮注册
		mBtnRegister.setOnClickListener(this);
		mTvPrompt.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mUpdate.setOnClickListener(this);

	}

	// 长按事件处理
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean flag = true;
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item
				.getMenuInfo();

		int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		// Only child rows are deleted. Returning false for group rows leaves the event to other
		// handlers.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int groupPos = ExpandableListView
					.getPackedPositionGroup(info.packedPosition);
			int childPos = ExpandableListView
					.getPackedPositionChild(info.packedPosition);
			// The delete is addressed by group and child position, and the list is rebuilt
			// afterwards so the positions match the new data.
			dataUtil.deleteDevice(groupPos, childPos);
			refreshListView();
		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * 刷新listView中的数据
	 */
	private void refreshListView() {
		// A new adapter is built because map is replaced. Groups are expanded again because a new
		// adapter shows them collapsed.
		map = dataUtil.getAllDevice();// 读取全部设备数据
		exAdapter = new ExListView(mContext, map);
		mlistView.setAdapter(exAdapter);
		for (int i = 0; i < map.size(); i++) {
			mlistView.expandGroup(i);
		}
	}

	// 开始点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_device_register_btn:
			// Pre-fills the ID field from nextDeviceId and clears the name for a new entry.
			mId.setText(String.valueOf(dataUtil.nextDeviceId()));
			mName.setText("");
			// 动画开始
			DialogFactory.applyRotation(mContainer, 1, 0, 90, mlistView,
					mRegister, mRegister);
			versoView();
			break;

		case R.id.system_device_prompt_tv:
			// 动画开始
			DialogFactory.applyRotation(mContainer, -1, 360, 270, mRegister,
					mlistView, mRegister);
			// Returns from the form to the list.
			frontView();
			break;

		case R.id.system_device_add_btn:
			// getId has already shown its own toast when it returns -1, so the click just stops
			// here.
			int id = getId();
			if (id == -1) {
				break;
			}
			//房间设置  
			int roomItem = mSpRoom.getSelectedItemPosition();
			//新增设备  
			String device = mName.getText().toString().trim();
			// Because the name field has no key listener, an empty name means no device was picked
			// or set through setDeviceType.
			if (device.equals("")) {
				DialogFactory.toast(mContext, "设备为空");
			} else {
				// A false result means the device already exists, and the list is left unchanged.
				if (dataUtil.addDevice(id, roomItem, device)) {
					refreshListView();
					// After a successful add, the ID field moves on to the next value from
					// nextDeviceId.
					mId.setText(String.valueOf(dataUtil.nextDeviceId()));
					DialogFactory.toast(mContext, "已添加");
				} else {
					DialogFactory.toast(mContext, "设备已存在");
				}
			}
			break;
		case R.id.system_device_update_btn:
			int iId = getId();
			if (iId == -1) {
				break;
			}
			int iroomItem = mSpRoom.getSelectedItemPosition();
			String sDevice = mName.getText().toString().trim();
			if (sDevice.equals("")) {
				DialogFactory.toast(mContext, "设备为空");
			} else {
				// A false result means no device matches the ID.
				if (dataUtil.updateDevice(iId, iroomItem, sDevice)) {
					refreshListView();
					mId.setText(String.valueOf(dataUtil.nextDeviceId()));
					DialogFactory.toast(mContext, "已修改");
				} else {
					DialogFactory.toast(mContext, "设备不存在");
				}
			}
			break;
		}
	}

	// 检验ID是否在可接受范围内
	private int getId() {
		// Returns an ID from 1 to 254, or -1 after a toast. For example, "300" parses to 300,
		// fails the range check and returns -1.
		String strId = mId.getText().toString().trim();
		int iId;
		if (strId.equals("")) {
			DialogFactory.toast(mContext, "请输入房间ID");
			iId = -1;
		} else {
			try {
				iId = Integer.parseInt(strId);
			} catch (NumberFormatException e) {
				iId = -1; // 超出int范围，同样按ID大小不对提示
			}
			// Non-numeric text leaves iId at -1, so it fails this check and gets the same size
			// warning.
			if (iId > 254 || iId < 1) {
				DialogFactory.toast(mContext, "请检查ID大小");
				iId = -1;
			}
		}
		return iId;
	}
	

	// 前景ListView页面
	private void frontView() {
		// Shows the list with the register button and hides the form.
		mRegister.setVisibility(View.GONE);
		mlistView.setVisibility(View.VISIBLE);
		mlistView.requestFocus();
		mBtnRegister.setVisibility(View.VISIBLE);
		mBtnRegister.requestFocus();
	}

	// 背景注册页面
	private void versoView() {
		// Hides the list and the register button and shows the form.
		mlistView.setVisibility(View.GONE);
		mBtnRegister.setVisibility(View.GONE);
		mRegister.setVisibility(View.VISIBLE);
		mRegister.requestFocus();
	}
	
	/**
	 * The only outside way to set the name field, since it accepts no typing.
	 */
	public void setDeviceType(String type){
		mName.setText(type);
	}
}
