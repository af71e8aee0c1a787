/*
 * Room settings screen: a list of rooms from dataUtil.getAllRoom() flips to a form where an ID and
 * a name, built from a spinner choice plus free text, can be added or updated. initData loads the
 * roomName string array for the spinner and must run before initAdapter. onResume rebuilds the
 * list adapter from a fresh getAllRoom() result. Touches on the list are also passed to
 * SystemActivity's gesture detector.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbevio.model.RoomData;
import com.evbevio.ui.DialogFactory;
import com.evbevio.ui.RoomLvAdapter;
import com.evbevio.util.DataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 系统设置-房间设置
 */
public class RoomActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private MainApplication application;
	private DataUtil dataUtil;
	
	private ArrayList<RoomData> allRoom;
	/**
	 * Fixed-size list from Arrays.asList over the roomName array, used only to fill the spinner.
	 */
	private List<String> allRoomName;
	
	private ListView mlistView;
	private ViewGroup mContainer;
	private EditText mId, mroomTip;
	private Button mBtnRegister, mAdd, mUpdate;
	private TextView mTvPrompt;
	private LinearLayout mRegister;
	private Spinner mRoom;
	
	private RoomLvAdapter roomAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_room);
		initData();
		initAdapter();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the adapter on every resume with one built from a fresh getAllRoom() result,
		// and keeps allRoom in step with the list shown.
		allRoom = dataUtil.getAllRoom();
		roomAdapter = new RoomLvAdapter(this, allRoom);
		mlistView.setAdapter(roomAdapter);
	}
	
	private void initData(){
		mContext = this;
		application = (MainApplication) getApplication();
		dataUtil = application.getInstance(mContext);
		dataUtil.setmActivity(this);
		
		String[] setRoomName = mContext.getResources().getStringArray(R.array.roomName);
		allRoomName = Arrays.asList(setRoomName);
	}
	
	private void initAdapter() {
		mContainer = (ViewGroup) findViewById(R.id.system_room_layout);
		mBtnRegister = (Button) findViewById(R.id.system_room_register_btn);
		mRegister = (LinearLayout) findViewById(R.id.system_room_register_layout);
		mlistView = (ListView) findViewById(R.id.system_room_lv);
		mTvPrompt = (TextView) findViewById(R.id.system_room_prompt_tv);
		mId = (EditText) findViewById(R.id.system_room_id);
		mroomTip = (EditText) findViewById(R.id.system_room_tip);
		mRoom = (Spinner) findViewById(R.id.system_room_name);
		mAdd = (Button) findViewById(R.id.system_room_add_btn);
		mUpdate = (Button) findViewById(R.id.system_room_update_btn);
		
		// 初始化下拉框
		ArrayAdapter<String> adapterRoom = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_dropdown_item_1line,
				allRoomName);
		mRoom.setAdapter(adapterRoom);
		
		allRoom = dataUtil.getAllRoom();
		roomAdapter = new RoomLvAdapter(this, allRoom);
		mlistView.setAdapter(roomAdapter);

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row copies its room ID into the form, so the update button then
				// targets that room; the name fields keep their earlier text.
				mId.setText(String.valueOf(allRoom.get(position).getRoomId()));
				DialogFactory.applyRotation(mContainer, position, 0, 90,
						mlistView, mRegister, mRegister);
				versoView();
			}
		});
		mlistView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still handle its own scrolling, clicks and long
				// presses after the detector has seen the event.
				SystemActivity.mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		mlistView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, 0, 0, "删除设备");
			}
		});
		
		mBtnRegister.setOnClickListener(this);
		mTvPrompt.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int position = info.position;
		// The menu position indexes allRoom to find the room ID, so allRoom must be the same list
		// the adapter shows. Returning true marks the selection as handled.
		dataUtil.deleteRoom(allRoom.get(position).getRoomId());
		roomAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_room_register_btn:
			// Pre-fills the ID that nextRoomId returns for a new room; after a successful add the
			// field is refilled the same way.
			int nowId = dataUtil.nextRoomId();
		    mId.setText(String.valueOf(nowId));
			mroomTip.setText("");
			DialogFactory.applyRotation(mContainer, 1, 0, 90, mlistView,
					mRegister, mRegister);
			versoView();
			break;
		case R.id.system_room_prompt_tv:
			DialogFactory.applyRotation(mContainer, -1, 360, 270,
					mRegister, mlistView, mRegister);
			frontView();
			break;
		case R.id.system_room_add_btn:
			// getId has already shown a toast when it returns -1, so nothing more is shown here. A
			// false result from addRoom is reported as an existing ID; on success the ID field is
			// refilled from nextRoomId for the next add.
			int iId = getId();
			if (iId != -1) {
				String strName = getName();
				if (dataUtil.addRoom(iId, strName)) {
					roomAdapter.notifyDataSetChanged();
					mId.setText(String.valueOf(dataUtil.nextRoomId()));
					DialogFactory.toast(mContext, "已添加");
				} else {
					DialogFactory.toast(mContext, "ID已存在");
				}
			}
			break;
		case R.id.system_room_update_btn:
			int id = getId();
			if (id != -1) {
				String name = getName();
				// A false result from updateRoom is reported as a request to check that the ID
				// exists.
				if (dataUtil.updateRoom(id, name)) {
					roomAdapter.notifyDataSetChanged();
					DialogFactory.toast(mContext, "已修改");
				} else {
					DialogFactory.toast(mContext, "核对ID是否存在");
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void frontView() {
		mRegister.setVisibility(View.GONE);
		mlistView.setVisibility(View.VISIBLE);
		mlistView.requestFocus();
		mBtnRegister.setVisibility(View.VISIBLE);
		mBtnRegister.requestFocus();
	}

	private void versoView() {
		mlistView.setVisibility(View.GONE);
		mBtnRegister.setVisibility(View.GONE);
		mRegister.setVisibility(View.VISIBLE);
		mRegister.requestFocus();
	}
	
	/**
	 * Joins the spinner text and the trimmed note with no separator, e.g. an item "A" and a note
	 * "1" give "A1".
	 */
	private String getName() {
		return mRoom.getSelectedItem().toString() + mroomTip.getText().toString().trim();
	}
	
	/**
	 * Returns -1 after a toast for any rejected input: empty text or more than 6 characters asks
	 * for an ID, and a parsed value outside 1 to 254 asks to check its size. For example, "300"
	 * and "0" both give -1, while "12" gives 12.
	 */
	private int getId() {
		int iId = -1;
		String strId = mId.getText().toString().trim();
		if (!strId.equals("") && strId.length() <= 6) {
			iId = Integer.parseInt(strId);
			if (iId > 254 || iId < 1) {
				DialogFactory.toast(mContext, "请检查ID大小");
				iId = -1;
			}
		} else {
			DialogFactory.toast(mContext, "请输入房间ID");
			iId = -1;
		}
		return iId;
	}
}
