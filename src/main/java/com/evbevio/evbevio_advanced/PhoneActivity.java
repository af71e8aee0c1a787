/*
 * Settings screen for bound phones, built on the room settings layout: a phone list flips to an
 * entry form and back through DialogFactory.applyRotation. The list adapter is created from
 * dataUtil.getPhone() and obtainPhone is called next; the list is redrawn through update() or
 * after a deletion. Adding passes the typed number to dataUtil.addPhone, and onClick itself does
 * not redraw the list.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevio.ui.DialogFactory;
import com.evbevio.ui.PhoneAdapter;
import com.evbevio.util.DataUtil;

/**
 * 系统设置-手机绑定
 */
public class PhoneActivity extends Activity implements View.OnClickListener{
	private MainApplication application;
	private Context mContext;
	private DataUtil dataUtil;
	
	private ListView mlistView;
	private ViewGroup mContainer;
	private EditText mNumber;
	private Button mBtnRegister, mAdd;
	private TextView mTvPrompt;
	private LinearLayout mRegister;
	
	private PhoneAdapter phoneAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_room);
		initData();
		initAdapter();
	}
	
	private void initData(){
		mContext = this;
		application = (MainApplication) getApplication();
		dataUtil = application.getInstance(mContext);
		dataUtil.setmActivity(this);
	}
	
	private void initAdapter() {
		mContainer = (ViewGroup) findViewById(R.id.system_room_layout);
		mBtnRegister = (Button) findViewById(R.id.system_room_register_btn);
		// The layout is shared with the room screen, so the register button is relabelled for
		// phones here.
		mBtnRegister.setText("定制授权手机");
		mRegister = (LinearLayout) findViewById(R.id.system_phone_register_layout);
		mlistView = (ListView) findViewById(R.id.system_room_lv);
		mTvPrompt = (TextView) findViewById(R.id.system_phone_prompt_tv);
		mNumber = (EditText) findViewById(R.id.system_phone_number);
		mAdd = (Button) findViewById(R.id.system_phone_add_btn);
		
		/* 初始化绑定列表 */
		phoneAdapter = new PhoneAdapter(mContext, dataUtil.getPhone());
		mlistView.setAdapter(phoneAdapter);
		
		dataUtil.obtainPhone();
		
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
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The context-menu position is passed directly to deletePhone as an index, and the adapter
		// is then told to redraw.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int position = info.position;
		dataUtil.deletePhone(position);
		phoneAdapter.notifyDataSetChanged();
		return super.onContextItemSelected(item);
	}

	/**
	 * Shows the list and register button and hides the form; versoView does the reverse, and each
	 * rotation in onClick is paired with one of them.
	 */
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_room_register_btn:
			// Clears the number field each time the form is opened.
			mNumber.setText("");
			DialogFactory.applyRotation(mContainer, 1, 0, 90, mlistView,
					mRegister, mRegister);
			versoView();
			break;
		case R.id.system_phone_prompt_tv:
			DialogFactory.applyRotation(mContainer, -1, 360, 270,
					mRegister, mlistView, mRegister);
			frontView();
			break;
		case R.id.system_phone_add_btn:
			// Only trimmed here; any further checking is left to addPhone.
			String number = mNumber.getText().toString().trim();
			dataUtil.addPhone(number);
			break;
		default:
			break;
		}
	}

	/**
	 * Public so that code outside this class can redraw the list after the phone data changes.
	 */
	public void update() {
		phoneAdapter.notifyDataSetChanged();
	}
}
