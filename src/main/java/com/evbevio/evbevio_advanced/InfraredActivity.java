/*
 * Shows thirteen infrared code buttons and a chooser of infrared entries, and passes user actions
 * to the shared DataUtil. The buttons start disabled. showInfrared stores the room and device ids
 * and enables them, and each tap then asks DataUtil to study code slot 1 to 13 for that room and
 * device. Picking a chooser entry quits the current device, disables the buttons again and sends
 * the chosen position. onClick, the chooser and onPause share the room and device ids, and onPause
 * quits the device whenever nowDeviceId is nonzero.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evbevio.ui.InfraredAdapter;
import com.evbevio.util.DataUtil;

public class InfraredActivity  extends Activity implements View.OnClickListener{

	private Context mContext = null;
	private DataUtil dataUtil = null;
	private int nowRoomId =0;
	private int nowDeviceId = 0;
	private MainApplication application;
	private Dialog mDialog = null;
	private Button mInfrared = null;
	private ListView mListView = null;
	private InfraredAdapter infraredAdapter = null;
	/**
	 * Holds infrared_1 .. infrared_13 in order, so slot i sits at index i-1; the loops over 13
	 * expect every button in the layout.
	 */
	private Button[] mButton = new Button[13];
	/**
	 * Two drawables per button: the even index is the enabled image, and the odd index after it is
	 * the pressed and disabled image.
	 */
	private int image[] = null;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_infrared);	
		initData();
		initView();
	}

	
	protected void onResume() {
		super.onResume();
		dataUtil.setmActivity(this);
		// initView runs here as well as in onCreate, so every resume rebinds the buttons and
		// disables them again until showInfrared is called.
		initView();
	}
	
	private  void initView(){
		image = new int[]{
				R.drawable.air_cool, R.drawable.air_cool_nor, 
				R.drawable.air_heat, R.drawable.air_heat_nor, 
				R.drawable.infrared_off, R.drawable.infrared_off_nor, 
				R.drawable.infrared_off, R.drawable.infrared_off_nor, 
				R.drawable.tv_up, R.drawable.tv_up_nor, 
				R.drawable.tv_down, R.drawable.tv_down_nor, 
				R.drawable.tv_big, R.drawable.tv_big_nor, 
				R.drawable.tv_small, R.drawable.tv_small_nor, 
				R.drawable.infrared_off, R.drawable.infrared_off_nor, 
				R.drawable.dvd_left, R.drawable.dvd_left_nor, 
				R.drawable.dvd_start, R.drawable.dvd_start_nor, 
				R.drawable.dvd_right, R.drawable.dvd_right_nor, 
				R.drawable.dvd_stop, R.drawable.dvd_stop_nor};
		mInfrared = (Button) findViewById(R.id.infrared_message);
		mInfrared.setOnClickListener(this);
		// The ids infrared_1 .. infrared_13 are consecutive resource ids
		for (int i =1 ; i < 14; i++) {
			int id = R.id.infrared_1 +i - 1;
			
			mButton[i-1] = (Button) findViewById(id);
			mButton[i-1].setOnClickListener(this);
			// For i = 1 this uses image[0] and image[1]; for i = 13 it uses image[24] and
			// image[25], the last pair of the 26 entries.
			mButton[i-1].setBackgroundDrawable(setBg(image[i*2-2],image[i*2-1]));
			mButton[i-1].setEnabled(false);
			
		}
		
	}
	/**
	 * The first matching state wins: pressed and enabled shows iUnEnable, enabled alone shows
	 * iNormal, and any other state, including disabled, falls to iUnEnable. The order of the
	 * addState calls matters because the empty state list matches everything.
	 */
	public  StateListDrawable setBg(int iNormal,int iUnEnable)
	{
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = getResources().getDrawable(iNormal);
		Drawable pressed = getResources().getDrawable(iUnEnable);
		bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] {}, pressed);
		return bg;
	}

	
	private void initData(){
		mContext = this;
		application = (MainApplication) getApplication();
		dataUtil = application.getInstance(mContext);	
		dataUtil.setmActivity(this);

	}
	
	/**
	 * Sets the room and device that later studyInfrared and quitInfrared calls target, and makes
	 * all thirteen buttons usable.
	 */
	public void showInfrared(int iRoom,int iDevice){
		nowRoomId = iRoom;
		nowDeviceId = iDevice;
		for (int i = 0; i < 13; i++) {
			mButton[i].setEnabled(true);
		}
	}
	
	
	
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.infrared_message:
			infraredList();
			break;
		case R.id.infrared_1:
			// The third argument is the slot number, equal to the button's position 1 to 13.
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 1);
			break;
		case R.id.infrared_2:
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 2);
			break;
		case R.id.infrared_3:
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 3);
			break;
		case R.id.infrared_4:
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 4);
			break;
		case R.id.infrared_5:
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 5);
			break;
		case R.id.infrared_6:
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 6);
			break;
		case R.id.infrared_7:
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 7);
			break;
		case R.id.infrared_8:
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 8);
			break;
		case R.id.infrared_9:
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 9);
			break;
		case R.id.infrared_10:
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 10);
			break;
		case R.id.infrared_11:
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 11);
			break;
		case R.id.infrared_12:
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 12);
			break;
		case R.id.infrared_13:
			dataUtil.studyInfrared(nowRoomId, nowDeviceId, 13);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Any open chooser is dismissed before a new one is built, so only one is shown, and the list
	 * is refilled from dataUtil.getInfrared() each time.
	 */
	private void infraredList(){
		if (mDialog != null && mDialog.isShowing()) {		
			mDialog.dismiss();		
		}	
		mDialog = new Dialog(mContext,R.style.device_dialog);	
		mDialog.setContentView(R.layout.infrared_list_dialog);
		mListView = (ListView) mDialog.findViewById(R.id.system_infrared_lv);
		infraredAdapter = new InfraredAdapter(mContext, dataUtil.getInfrared());
		mListView.setAdapter(infraredAdapter);	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A zero device id means no device has been set, so there is nothing to quit.
				if(nowDeviceId != 0){
					dataUtil.quitInfrared(nowRoomId, nowDeviceId);
				}
				for (int i = 0; i < 13; i++) {
					mButton[i].setEnabled(false);
				}
				// position is the row index in the adapter, 0 for the first entry.
				dataUtil.sndInfrared(position);
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	

	protected void onPause() {
		// Leaving the screen quits the current device. nowDeviceId is not reset here, so a later
		// pause quits the same device again unless showInfrared changes it.
		if(nowDeviceId != 0){
			dataUtil.quitInfrared(nowRoomId, nowDeviceId);
		}
		super.onPause();
	};

}
