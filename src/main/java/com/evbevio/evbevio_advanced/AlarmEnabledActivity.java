/*
 * Lists sensor devices from the shared DataUtil and lets the user switch each one's alarm enable
 * state with a SlipButton in each row. Setup first reads the sensor list, then binds the adapter
 * and asks DataUtil to query enable states; updateEnabledAdapter is the public hook that redraws
 * rows once state bytes change. Each toggle sends the row position with 0 or 1 back through
 * DataUtil.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevio.model.DeviceData;
import com.evbevio.ui.SlipButton;
import com.evbevio.util.DataUtil;

import java.util.ArrayList;

public class AlarmEnabledActivity extends Activity {
	private MainApplication application ;
	/**
	 * The adapter reads this list directly, so changes to its DeviceData entries show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<DeviceData> sensorlist ;
	private DataUtil dataUtil ;
	private Context mContext ;
	private AlarmEnabledAdapter adapter ;
	private ListView  mlist ;
	private TextView tv ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmenabled);
		initData();
		initView();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// Registers this activity with the shared DataUtil again on each resume, because other
		// screens set themselves as its activity in their own initData.
		dataUtil.setmActivity(this);
	}

	private void initData(){
		mContext = this ;
		application = (MainApplication)getApplication();
		// initData must run before initView, which reads sensorlist's size and calls
		// querySensorEnable.
		dataUtil = application.getInstance(mContext);
		dataUtil.setmActivity(this);
		sensorlist = dataUtil.getSensorData();
		
	}
	
	private void initView(){
		tv = (TextView)findViewById(R.id.activity_alarmenabled_tip);
		mlist = (ListView)findViewById(R.id.activity_alarmenabled_list);	
		adapter = new AlarmEnabledAdapter();
		mlist.setAdapter(adapter);
		tv.setText("传感器设备一共"+sensorlist.size()+"个");
        // Only requests enable states; rows keep their current state bytes until
        // updateEnabledAdapter is called.
        dataUtil.querySensorEnable();
        
	}
	
	/**
	 * Logs the first two state bytes of each sensor, so each getState() array needs at least two
	 * bytes here, then redraws all rows.
	 */
	public void updateEnabledAdapter() {
		Log.i("bt","bi");
		for(DeviceData data:sensorlist){
			byte[] bt = data.getState();
			Log.i("bt",bt[0]+":"+bt[1]);
		}
		adapter.notifyDataSetChanged();
	}
	
	
	
	public class AlarmEnabledAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return sensorlist.size();
		}

		@Override
		public Object getItem(int position) {
			return sensorlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null ;
			if(convertView == null ){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.alarmenabled_list_item, null);
				holder = new ViewHolder();
				holder.tv_device = (TextView) convertView.findViewById(R.id.activity_alarmmessage_list_device);
				holder.tv_room = (TextView) convertView.findViewById(R.id.activity_alarmmessage_list_room);
				holder.slipButton = (SlipButton) convertView.findViewById(R.id.activity_alarmmessage_list_splitbutton);
			    convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			DeviceData data = sensorlist.get(position);
			holder.tv_device.setText("ID:"+data.getDeviceId()+" 设备名:"+data.getDeviceName());
			holder.tv_room.setText("房间:"+data.getRoomId());
			// State byte 0 equal to 0x00 shows the switch checked; any other value shows it
			// unchecked.
			if(data.getState()[0] == (byte)0x00){	
				holder.slipButton.setCheck(true);
			}else{
				holder.slipButton.setCheck(false);
			}
			
			// A new listener is set on each bind, so a recycled row sends for its current position
			// rather than the one it was first built for.
			holder.slipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
				
				@Override
				public void OnChanged(boolean CheckState) {
					// Checked sends 0 and unchecked sends 1, matching the byte test that sets the
					// switch.
					if(CheckState){
						//选中时发送使能状态0
						dataUtil.sndSensorEnabled(position,0);
					}else{
						//未选中时发送使能状态1
						dataUtil.sndSensorEnabled(position,1);
					}
					
				}
			});
			return convertView;
		}
		
		/**
		 * Kept in the row's tag so recycled rows skip the findViewById lookups.
		 */
		private final class ViewHolder{
			TextView tv_device , tv_room  ;
			SlipButton slipButton ;
		}
	}
	
	
}
