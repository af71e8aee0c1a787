/*
 * Sets up alarm linkage for one chosen sensor: a sensor button picks the device, a type button
 * picks the trigger, and a send button passes the sensor index and a trigger code to
 * DataUtil.sndAlarmlink. Choosing a sensor through nowSensorData fetches it and requests its link
 * data; the scene list and the count on the send button refresh through updateScenelist. Weather
 * devices get a second popup of four conditions, while other devices keep the plain alarm label.
 * The item field carries the chosen index from the popup to the send button.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evbevio.model.DeviceData;
import com.evbevio.ui.ScenelistAdapter;
import com.evbevio.util.DataUtil;

/**
 * 报警联动Activity
 * 
 */
public class AlarmlinkActivity extends Activity {
	/**
	 * Label for sensors other than weather; it and WEATHER_CALL[0] both send code 1.
	 */
	private final String COMMON_CALL = "报警";
	/* 天气联动 */
	private final String[] WEATHER_CALL = new String[] { "晴朗", "刮风", "下雨", "阴天" ,};
	private ScenelistAdapter sceneAdapter;
	private Context mContext;
	private DataUtil dataUtil;
	private ListView listView;
	private Button mBtn_snd, sensor_name, sensor_id, sensor_type;
	/**
	 * Each popup call dismisses a showing popup before building a new one, so one is open at a
	 * time.
	 */
	private PopupWindow pop;
	/**
	 * Index of the selected sensor, set by nowSensorData and sent with each sndAlarmlink call.
	 */
	private int item;
	private MainApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_link);
        initData();
        initView();
	}

	private void initData() {
		mContext = this;
		application = (MainApplication) getApplication();
		dataUtil = application.getInstance(mContext);
		dataUtil.setmActivity(this);
		// The returned list is not kept; this screen later reaches sensors by index through
		// DataUtil.
		dataUtil.getSensorData();

	}

	/**
	 * Shows the count from getSceneSum on the button, or the plain label when the count is 0.
	 */
	public void setSumBtn() {
		int sum = dataUtil.getSceneSum();
		if (sum != 0) {
			mBtn_snd.setText("一键设置（" + sum + "）");
		} else {
			mBtn_snd.setText("一键设置");
		}
	}

	public void updateScenelist() {
		sceneAdapter.notifyDataSetChanged();
		setSumBtn();
	}

	private void initView() {
		sensor_name = (Button) findViewById(R.id.alarm_link_sensor);
		sensor_id = (Button) findViewById(R.id.alarm_link_sensor_id);
		sensor_type = (Button) findViewById(R.id.alarm_link_sensor_type);
		mBtn_snd = (Button) findViewById(R.id.activity_scene_snd);
		// Runs before the adapter exists; it only reads getSceneSum and sets the button text.
		setSumBtn();
		sceneAdapter = new ScenelistAdapter(mContext, dataUtil);
		listView = (ListView) findViewById(R.id.activity_alarm_link_list);
		listView.setAdapter(sceneAdapter);

		sensor_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup(v, dataUtil.getSensor4String());
			}
		});

		sensor_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type popup opens only for weather sensors, since "无设备" and the alarm label
				// make sensor_type() return false.
				if (sensor_type()) {
					popup(v);
				}
			}
		});
		mBtn_snd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Maps the shown label to a code: the alarm label or 晴朗 gives 1, 刮风 2, 下雨 3, 阴天 4,
				// and any other label, such as "无设备", sends nothing. For example, with sensor 2
				// chosen and 下雨 shown, this calls sndAlarmlink(2, 3).
				String sensorMessage = sensor_type.getText().toString().trim();
				if (sensorMessage.equals(COMMON_CALL)) {
					dataUtil.sndAlarmlink(item, 1);
				} else if (sensorMessage.equals(WEATHER_CALL[0])) {
					dataUtil.sndAlarmlink(item, 1);
				} else if (sensorMessage.equals(WEATHER_CALL[1])) {
					dataUtil.sndAlarmlink(item, 2);
				} else if (sensorMessage.equals(WEATHER_CALL[2])) {
					dataUtil.sndAlarmlink(item, 3);
				} else if (sensorMessage.equals(WEATHER_CALL[3])) {
					dataUtil.sndAlarmlink(item, 4);
				}

			}
		});
		// Starts on the first sensor, which sets item to 0 and requests its link data.
		nowSensorData(0);
	}

	private void nowSensorData(int item) {
		this.item = item;
		DeviceData data = dataUtil.getSensorNameAndSndQuerySensorLink(item);
		// A null result fills all three buttons with "无设备", which leaves the send button matching
		// no label and the type popup blocked.
		if (data == null) {
			sensor_name.setText("无设备");
			sensor_id.setText("无设备");
			sensor_type.setText("无设备");
		} else {
			sensor_name.setText(data.getDeviceName());
			sensor_id.setText("ID:" + data.getDeviceId());
			// 当设备不为天气时，将显示改为报警
			if (data.getDeviceName().equals("天气")) {
				sensor_type.setText(WEATHER_CALL[0]);
			} else {
				sensor_type.setText(COMMON_CALL);
			}
		}
	}

	/* 判断sensor_type当前状态显示 */
	private boolean sensor_type() {
		final String type = sensor_type.getText().toString().trim();
		if (type.equals("无设备") || type.equals(COMMON_CALL)) {
			return false;
		} else {
			return true;
		}

	}

	private void popup(View v, String[] data) {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		final View view = LayoutInflater.from(mContext).inflate(R.layout.scene_popup, null);
		ListView listView = (ListView) view.findViewById(R.id.scene_popup_sort);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.scene_popup_list_item, data);
		listView.setFocusable(true);
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The popup row position is used as the sensor index, so the names from
				// getSensor4String must follow the order DataUtil uses for that index.
				nowSensorData(position);
				// makeZero runs before the list and button refresh, so they show DataUtil's state
				// after that reset.
				dataUtil.makeZero();
				updateScenelist();
				setSumBtn();
				pop.dismiss();
				// Clearing pop after dismissing lets the next popup call skip its dismiss check.
				pop = null;
			}

		});
		// The popup is as wide as the anchor and as tall as its list. The background lets outside
		// touches dismiss it.
		pop = new PopupWindow(view, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAsDropDown(v);
		pop.update();
	}

	private void popup(View v) {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		final View view = LayoutInflater.from(mContext).inflate(R.layout.scene_popup, null);
		ListView listView = (ListView) view.findViewById(R.id.scene_popup_sort);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.scene_popup_list_item, WEATHER_CALL);
		listView.setFocusable(true);
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				sensor_type.setText(WEATHER_CALL[position]);
				dataUtil.makeZero();
				updateScenelist();
				// Weather positions 0 to 3 are queried as 1 to 4, the same codes the send button
				// uses for those labels; for example, 阴天 at position 3 queries 4.
				dataUtil.querySensorlink(position + 1);
				pop.dismiss();
				pop = null;
			}

		});
		// Built like the sensor popup: as wide as the anchor, as tall as its content, and
		// dismissed by outside touches.
		pop = new PopupWindow(view, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAsDropDown(v);
		pop.update();
	}
}
