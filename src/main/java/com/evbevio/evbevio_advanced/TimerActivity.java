/*
 * Offers three actions on the gateway clock through the shared DataUtil: a time query, a switch to
 * network time, and a manual date and time picked in a dialog. The checkbox is not a local
 * setting. It only changes when setNetTime or setHandle is called back, so this activity is handed
 * to DataUtil in both onCreate and onResume.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evbevio.util.DataUtil;

/**
 * 系统设置-时间设置: queries the gateway's time, asks it for network time, or sets it by hand.
 * The gateway's answer comes back through setNetTime or setHandle.
 */
public class TimerActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private DataUtil dataUtil;
	private CheckBox cbAuto;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_time);
		mContext = this;
		dataUtil = ((MainApplication) getApplication()).getInstance(mContext);
		dataUtil.setmActivity(this);
		cbAuto = (CheckBox) findViewById(R.id.system_time_auto_cb);
		cbAuto.setOnClickListener(this);
		findViewById(R.id.system_time_query_btn).setOnClickListener(this);
		findViewById(R.id.system_time_handle_tv).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume so dataUtil holds this activity whenever it is in front, even
		// if another was set while it was hidden.
		dataUtil.setmActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_time_query_btn:
			dataUtil.queryTime();
			break;
		case R.id.system_time_auto_cb:
			// Only checking asks for network time; the box shows what the gateway last confirmed.
			if (cbAuto.isChecked()) {
				dataUtil.setNetTime();
			}
			break;
		case R.id.system_time_handle_tv:
			showTimeDialog();
			break;
		}
	}

	private void showTimeDialog() {
		// A new dialog is built on every tap and replaces the earlier reference in mDialog.
		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setContentView(R.layout.time_layout);
		final DatePicker date = (DatePicker) mDialog.findViewById(R.id.day);
		final TimePicker time = (TimePicker) mDialog.findViewById(R.id.timePicker1);
		time.setIs24HourView(true);
		mDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months start at 0, the gateway's at 1.
				dataUtil.handTime(date.getYear(), date.getMonth() + 1, date.getDayOfMonth(),
						time.getCurrentHour(), time.getCurrentMinute(), 0);
				mDialog.dismiss();
			}
		});
		mDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/** The gateway keeps network time. */
	public void setNetTime() {
		cbAuto.setChecked(true);
	}

	/** The gateway keeps the time set by hand. */
	public void setHandle() {
		cbAuto.setChecked(false);
	}
}
