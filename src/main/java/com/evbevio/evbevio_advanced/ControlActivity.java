/*
 * Shows the rooms from DataUtil in a cover-flow carousel and, when a room is selected, fills a
 * grid with that room's devices and a slip button that switches the room's lights. Grid clicks
 * pass the cell position to dataUtil.controlDevice. The public methods showCustomMessage,
 * showInfrared and updateGv can be called from outside to open a device dialog or redraw the grid.
 * Both dialog methods share mDialog, so opening one first dismisses whichever dialog is still
 * showing. Each dialog button forwards its choice to DataUtil together with the DeviceData the
 * dialog was opened for.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevio.model.DeviceData;
import com.evbevio.model.RoomData;
import com.evbevio.ui.CoverFlow;
import com.evbevio.ui.GridViewAdapter;
import com.evbevio.ui.SlipButton;
import com.evbevio.ui.SlipButton.OnChangedListener;
import com.evbevio.ui.coverFlowAdapter;
import com.evbevio.util.DataUtil;

import java.util.ArrayList;

public class ControlActivity extends Activity {
	private Context mContext;
	private MainApplication application;
	private DataUtil dataUtil;
	private ArrayList<DeviceData> nowList;//存储当前选中房间所有设备的信息  
	private GridView mGv;//控制设备信息显示  
	private GridViewAdapter viewAdapter;//设备适配器  
	private SlipButton slipButton;//滑动按钮，控制当前房间是全开还是全关
	private ArrayList<RoomData>allRoom;
	//设备控制状态
	private final int CONTROL_OPEN=1;
	/**
	 * These codes are what Dialog_btn passes to controlotherDevice for the open, close and suspend
	 * buttons.
	 */
	private final int CONTROL_CLOSE=0;
	private final int CONTROL_SUSPEND=2;
	/**
	 * Only the latest dialog is kept here, and the exit buttons dismiss it through this field.
	 */
	private Dialog mDialog=null;//显示自定义的dialog
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);
		initData();
		initFindView();
			

	}
	//初始化所有的数据
	private void initData(){
		mContext=this;
		application=(MainApplication)getApplication();
		dataUtil=application.getInstance(mContext);
		// Registers this activity with the shared DataUtil returned by getInstance.
		dataUtil.setmActivity(this);
		allRoom=dataUtil.getAllRoom();
		// Starts empty so the grid adapter has a list to bind before any room is selected.
		nowList=new ArrayList<DeviceData>();
		
	}
	//初始化控件及设置点击事件，滑动等
	private void initFindView(){
		//房间转换  
		final CoverFlow mCf=(CoverFlow)findViewById(R.id.control_coverflow);
		coverFlowAdapter imageAdapter=new coverFlowAdapter(this,allRoom);
		mCf.setAdapter(imageAdapter);
		mCf.setCircleMode(false);
		mCf.setAnimationDuration(1000);
		
		//控制全开关按钮  
		slipButton=(SlipButton)findViewById(R.id.control_splitbutton);
		slipButton.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				// A true state passes 1 to roomLight and a false state passes 0.
				if(CheckState){
					dataUtil.roomLight(1);
				}else{
					dataUtil.roomLight(0);
				}
				//如果是true则打开灯光，false则关闭灯光
			}
		});
		//设备信息表格  
		mGv=(GridView)findViewById(R.id.control_gridview);
		viewAdapter=new GridViewAdapter(mContext,nowList);
		mGv.setAdapter(viewAdapter);
		//房间转换事件处理  
		mCf.setCallbackDuringFling(false);
		mCf.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// nowList is reassigned to the list that getNowList returns, so a new
				// GridViewAdapter is built around it below instead of relying on the old adapter's
				// list.
				nowList=dataUtil.getNowList(position);//根据当前房间的序列获得数据  
				// A room with no devices hides the slip button but keeps its space, because
				// INVISIBLE is used rather than GONE.
				if(nowList.size()==0){
					slipButton.setVisibility(View.INVISIBLE);
				}else{
					slipButton.setVisibility(View.VISIBLE);
				}
				viewAdapter.notifyDataSetChanged();
				viewAdapter=new GridViewAdapter(mContext,nowList);
				mGv.setAdapter(viewAdapter);
				// Runs after the grid has been rebound to the selected room's devices.
				dataUtil.obtainRoomState(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		mGv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dataUtil.controlDevice(position);
			}
		});
	}

	/**
	 * Only notifies the current adapter, so it shows changes made to the same nowList object and
	 * does not swap in a new list.
	 */
	public void updateGv(){
		viewAdapter.notifyDataSetChanged();//更新数据  
	}
	/**
	 * The mode argument only changes the layout; the suspend button stays visible unless mode
	 * equals CONTROL_SUSPEND.
	 */
	public void showCustomMessage(final DeviceData deviceData,int mode){
		if(mDialog!=null){
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
		mDialog=new Dialog(mContext,R.style.device_dialog);
		mDialog.setContentView(R.layout.device_dialog);
		
		TextView tv=(TextView)mDialog.findViewById(R.id.dialog_title);
		tv.setText(deviceData.getDeviceName());
		
		Button btn_open=(Button)mDialog.findViewById(R.id.dialog_open);
		Button btn_close=(Button)mDialog.findViewById(R.id.dialog_close);
		Button btn_suspend=(Button)mDialog.findViewById(R.id.dialog_suspend);
		Button btn=(Button)mDialog.findViewById(R.id.dialog_exit);
		
		// The open button's layout height from device_dialog is used as the side length of the
		// resized buttons.
		LinearLayout.LayoutParams param=(LinearLayout.LayoutParams)btn_open.getLayoutParams();
		
		// In suspend mode, the suspend button is removed and open and close become squares. For
		// example, a height of 100 gives 100×100 buttons in a window 300 wide (three times the
		// height) and 330 high.
		if(mode==CONTROL_SUSPEND){
			btn_suspend.setVisibility(View.GONE);
			btn_open.setLayoutParams(new LinearLayout.LayoutParams(param.height,param.height));
			btn_close.setLayoutParams(new LinearLayout.LayoutParams(param.height,param.height));
			mDialog.getWindow().setLayout(param.height*3,330);
		}
		
		// Each button gets its own Dialog_btn for the same device, and the listener tells the
		// buttons apart by view ID.
		btn_open.setOnClickListener(new Dialog_btn(deviceData));
		btn_close.setOnClickListener(new Dialog_btn(deviceData));
		btn_suspend.setOnClickListener(new Dialog_btn(deviceData));
		
		btn.getPaint().setFakeBoldText(true);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	
	/**
	 * Builds one numbered key button for each set bit in the first two bytes of the device state,
	 * so state must hold at least two bytes.
	 */
	public void showInfrared(final DeviceData deviceData){
		if(mDialog!=null){
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
		mDialog=new Dialog(mContext,R.style.device_dialog);
		mDialog.setContentView(R.layout.infrared_dialog);
		
		TextView tv=(TextView)mDialog.findViewById(R.id.infrared_dialog_title);
		tv.setText(deviceData.getDeviceName());
		
		GridView grid=(GridView)mDialog.findViewById(R.id.infrared_dialog_gridview);
		ArrayList<Integer>item=new ArrayList<Integer>();
		byte[]state=deviceData.getState();
		int[]bit=new int[16];
		// Bits 0–7 of state[0] fill bit[0..7], and bits 0–7 of state[1] fill bit[8..15].
		for(int i=0;i<bit.length/2;i++){
			bit[i]=(state[0]>>i)&1;
		}
		for(int i=0;i<bit.length/2;i++){
			bit[i+8]=(state[1]>>i)&1;
		}
		// Key numbers are bit index plus one. For example, state[0]=5 sets bits 0 and 2, which
		// gives keys 1 and 3.
		for(int i=0;i<bit.length;i++){
			if(bit[i]==1){
				item.add(i+1);
			}
		}
		fraredAdapter adapter=new fraredAdapter(item,deviceData);
		grid.setAdapter(adapter);
		
		Button btn=(Button)mDialog.findViewById(R.id.infrared_dialog_exit);
		
		btn.getPaint().setFakeBoldText(true);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	/**
	 * Maps the three dialog button IDs to control codes. Any other ID does nothing, and the dialog
	 * stays open after a choice.
	 */
	class Dialog_btn implements OnClickListener{
		DeviceData deviceData;
		public Dialog_btn(DeviceData deviceData){
			this.deviceData=deviceData;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.dialog_open:
				dataUtil.controlotherDevice(deviceData,CONTROL_OPEN);
				break;
			case R.id.dialog_close:
				dataUtil.controlotherDevice(deviceData,CONTROL_CLOSE);
				break;
			case R.id.dialog_suspend:
				dataUtil.controlotherDevice(deviceData,CONTROL_SUSPEND);
				break;
			}
		}
	}
	/**
	 * Supplies one button per key number in item, and clicking a button sends that number with the
	 * device to controlInfrared.
	 */
	private class fraredAdapter extends BaseAdapter{
		ArrayList<Integer>item;
		DeviceData deviceData;
		public fraredAdapter(ArrayList<Integer>item,DeviceData deviceData){
			this.item=item;
			this.deviceData=deviceData;
		}
		@Override
		public int getCount() {
			return item.size();
		}
		@Override
		public Object getItem(int position) {
			return item.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Button button;
			// A recycled convertView is reused as the button, and only new buttons are given an
			// 80×80 layout.
			if(convertView==null){
				button=new Button(mContext);
				button.setLayoutParams(new GridView.LayoutParams(80,80));
			}else{
				button=(Button)convertView;
			}
			button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.device_choose_btn));
			Log.i("position",String.valueOf(item.get(position)));
			button.setText(String.valueOf(item.get(position)));
			// The listener is reattached on every bind, so a reused button sends the key for its
			// current position.
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dataUtil.controlInfrared(deviceData,item.get(position));
				}
			});
			return button;
		}
	}

}
