/*
 * Acts as the single go-between for the app's screens. It caches rooms, devices, phone numbers,
 * cameras, alarm records and sensor lists loaded through DataRecSynchronism, and it sends every
 * change or control command through DataSynchronism. Screens call its methods directly, and the
 * rec* methods take incoming replies and pass them to the Activity stored by setmActivity, but
 * only when that Activity is of the type each method expects. Most lists load lazily, so
 * getAllRoom and getAllDevice (or synchronization) must run before any method that iterates
 * allRoom or allDevice. Scene editing and alarm-link editing share one cloned device list, in
 * which (byte) 232, read back as -24, marks a state byte as not configured.
 */
package com.evbevio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.SparseArray;

import com.evbevio.evbevio_advanced.AlarmEnabledActivity;
import com.evbevio.evbevio_advanced.AlarmMessageActivity;
import com.evbevio.evbevio_advanced.AlarmlinkActivity;
import com.evbevio.evbevio_advanced.ControlActivity;
import com.evbevio.evbevio_advanced.DeviceActivity;
import com.evbevio.evbevio_advanced.InfraredActivity;
import com.evbevio.evbevio_advanced.LoginActivity;
import com.evbevio.evbevio_advanced.PhoneActivity;
import com.evbevio.evbevio_advanced.SceneActivity;
import com.evbevio.evbevio_advanced.SynchronizationActivity;
import com.evbevio.evbevio_advanced.SystemTeleswitch;
import com.evbevio.evbevio_advanced.TimerActivity;
import com.evbevio.evbevio_advanced.VideoActivity;
import com.evbevio.model.Alarm_socket_Mode;
import com.evbevio.model.CallPoliceData;
import com.evbevio.model.Curtain_Mode;
import com.evbevio.model.DeviceData;
import com.evbevio.model.Dimmer_Mode;
import com.evbevio.model.Door_Mode;
import com.evbevio.model.Exhaust_Mode;
import com.evbevio.model.Gas_Mode;
import com.evbevio.model.Hydrovalve_Mode;
import com.evbevio.model.Infrared_Mode;
import com.evbevio.model.Light_Mode;
import com.evbevio.model.MonitoringInfo;
import com.evbevio.model.Plug_Mode;
import com.evbevio.model.RoomData;
import com.evbevio.model.Sensor_Mode;
import com.evbevio.model.Teleswitch_Mode;
import com.evbevio.model.Temp_Mode;
import com.evbevio.model.Window_Mode;
import com.evbevio.ui.DialogFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Helpers such as sortDevice, sortSensor4Device, controlDevice(ArrayList), isSensor and
 * TeleSwitchDevice are called here without a receiver, so they are inherited from BaseUtil.
 */
public class DataUtil extends BaseUtil {

	/**
	 * Used only for toasts, while mActivity is the screen that receives callbacks.
	 */
	private Context context;
	private Activity mActivity;
	/**
	 * All outgoing requests go through sndData; rveData loads and stores local data and holds the
	 * synchronization flags that synchronization polls.
	 */
	private DataSynchronism sndData;
	private DataRecSynchronism rveData;
	/**
	 * Loaded once from rveData and then edited in place by addRoom, updateRoom and deleteRoom, so
	 * list positions are the item indexes the screens pass back.
	 */
	private ArrayList<RoomData> allRoom;
	/**
	 * sceneDevice holds clones edited by the scene and alarm-link screens; deviceList is whichever
	 * list the control or infrared screen currently shows, and every index-based call reads it.
	 */
	private ArrayList<DeviceData> allDevice, sceneDevice, deviceList,
			sensorList, teleswitchList, teleswitchGroup;
	private ArrayList<CallPoliceData> callList;
	/**
	 * Keyed by device id and filled only by getAllDevice, so DoorState finds nothing until that
	 * has run.
	 */
	private SparseArray<DeviceData> door_List;
	/**
	 * Maps room id to that room's devices; it is rebuilt on every getAllDevice call.
	 */
	private Map<Integer, ArrayList<DeviceData>> map;
	private ArrayList<String> phoneNumber;
	private String sDevice_Name_Mode;
	/**
	 * The device last reported by recDeviceMsg and waiting for addDevice; a null MAC means nothing
	 * is pending.
	 */
	private byte[] sDevice_Mac_Mode, sDevice_ShortAddress_Mode;
	/**
	 * scene_Id and now_sensor_Id/now_sensor_message filter incoming scene and link replies;
	 * wait_outTime is the millisecond counter used by timeOut.
	 */
	private int scene_Id = 0, now_sensor_Id = 0, wait_outTime, now_sensor_message = 0;
	private DeviceData nowTeleswitch;
	
	/**
	 * rveData receives this instance so it can reach the rec* methods.
	 */
	public DataUtil(Context mContext) {
		this.context = mContext;
		rveData = new DataRecSynchronism(mContext, this);
		sndData = new DataSynchronism(mContext);
		
	}

	/**
	 * Every callback checks the type of this Activity, so a reply that arrives while a different
	 * screen is shown is ignored or handled another way.
	 */
	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}
	
	//创建组件，连通管道
	public void openPipe(){
		sndData.openPipe();
	}
	
	/**
	 * iMsg is used only on the login screen; on any other screen a fixed toast appears and the
	 * code is ignored.
	 */
	public void checkError(int iMsg) {
		if(mActivity instanceof LoginActivity){
			((LoginActivity)mActivity).checkUserResult(iMsg);
		}else{
			DialogFactory.toast(context, "已重新与服务器连接!");
		}
	}
	
	//保存用户
	public void saveUser(String user, String psd){
		rveData.saveUser(user, psd);
	}
	
	public ArrayList<String> getUser(){
		return rveData.getUser();
	}
	
	//设置网络模式
	public void setMode(int iMode) {
		rveData.netMode(iMode);
	}
	
	//发送情景模式
	public void sendSceneMode(int sceneId) {
		sndData.sndSceneMode(sceneId);
	}
	
	// /////////////////////////////////////////////////////管理房间
	//1.获取所有的房间
	public ArrayList<RoomData> getAllRoom(){
		// The room cache loads only on first call, so later calls return the same edited list and
		// never reread stored data.
		if(allRoom == null){
			//从数据库读取所有的房间数据
			allRoom = rveData.getAllRoom();
		}	
		return allRoom;
	}
	
	
	//2.通过房间id获取房间名称
	public String deviceInRoom(int roomId) {
		if(allRoom == null){
			//从数据库读取所有的房间数据
			allRoom = rveData.getAllRoom();
		}	
		// Returns an empty string when no room has the id, including when the room list is empty.
		String string = "";
		for (RoomData roomData : allRoom) {
			if (roomData.getRoomId() == roomId) {
				string = roomData.getRoomName();
				break;
			}
		}
		return string;
	}

	
	//3.获取房间列表
	public List<String> getRoomList() {
		// The order follows allRoom, so a picked position maps straight back to
		// allRoom.get(position) in addDevice, updateDevice, getNowList and obtainRoomState.
		// allRoom must already be loaded.
		List<String> roomList = new ArrayList<String>();
		for (RoomData roomData : allRoom) {
			roomList.add(roomData.getRoomName());
		}
		
		return roomList;
	}

	//4.添加房间 成功返回true
	public boolean addRoom(int roomId, String roomName) {
		// A duplicate id returns false without sending anything. Otherwise the room is added
		// locally first and then announced.
		for (RoomData roomMsg : allRoom) {
			if (roomMsg.getRoomId() == roomId)
				return false;
		}

		RoomData roomData = new RoomData(roomId, roomName);
		allRoom.add(roomData);
		//发送添加的房间消息
		sndData.addRoomMsg(roomId, roomName);
		return true;
	}

	//5.修改房间
	public boolean updateRoom(int roomId, String roomName){
		for (RoomData roomData : allRoom) {
			// Room id 254 can never be renamed here, and the method returns false for it just as
			// for an unknown id.
			if (roomData.getRoomId() == roomId  && roomData.getRoomId() != 254) {
				roomData.setRoomName(roomName);
				sndData.updateRoomMsg(roomId,roomName);//发送修改的房间消息
				return true;
			}
		}
		return false;
	}
	
	//6.删除房间
	public void deleteRoom(int roomId) {
		// The break right after remove stops the for-each before its iterator advances over the
		// changed list. Room 254 is skipped, the same as in updateRoom.
		for (RoomData roomData : allRoom) {
			if (roomData.getRoomId() == roomId  && roomData.getRoomId() != 254) {
				allRoom.remove(roomData);
				sndData.deleteRoomMsg(roomId);//发送删除的房间消息
				break;
			}
		}
	}
	
	//管理设备/////////////////////////////////////////////////////////////////////////////////
	//场景设备
	public ArrayList<DeviceData> getSceneDevice(){
		// Each device is cloned so that scene edits never touch allDevice. The list is sorted one
		// way for SceneActivity and another for AlarmlinkActivity. makeZero then marks every clone
		// as unset, so getSceneSum starts at 0.
		if(allDevice == null){
			allDevice = rveData.getAllDevice();
		}
		sceneDevice = new ArrayList<DeviceData>();
		for (DeviceData deviceData : allDevice)
			sceneDevice.add(deviceData.clone());//场景用自己的设备副本
		
		if(mActivity instanceof SceneActivity){
			sceneDevice = sortDevice(sceneDevice);//对场景list进行排序
		}
		
		if(mActivity instanceof AlarmlinkActivity){
			sceneDevice = sortSensor4Device(sceneDevice);//对场景list进行排序
		}
		
		makeZero();
		return sceneDevice;
	}
	
	/**
	 * Light, plug and alarm-socket clones keep byte 0 and get 232 in byte 1; every other type gets
	 * 232 in both bytes. Either way sceneStateTOString reads the device as 2 (not configured).
	 */
	public void makeZero(){
		for (DeviceData deviceData : sceneDevice) {
			if(deviceData instanceof Light_Mode || deviceData instanceof Plug_Mode ||deviceData instanceof Alarm_socket_Mode ){
				byte[] bt = deviceData.getState();
				deviceData.setState(new byte[]{bt[0], (byte) 232});
			}else{
				deviceData.setState(new byte[]{(byte) 232, (byte) 232});
			}
			
		}
	}
	
	public int sceneDeviceSize(){
		return sceneDevice.size();
	}
	
	/**
	 * door_List and map are rebuilt from scratch on every call, even when allDevice is already
	 * cached, so the two always match the current allDevice.
	 */
	public Map<Integer, ArrayList<DeviceData>> getAllDevice(){
		if(allDevice == null){
			//从数据库读取所有的房间数据
			allDevice = rveData.getAllDevice();
		}	
			// Collects the devices whose name equals this literal, keyed by id, for DoorState.
			door_List = new SparseArray<DeviceData>();
			for (DeviceData deviceData : allDevice) {
				if(deviceData.getDeviceName().equals("门"))
					door_List.put(deviceData.getDeviceId(), deviceData);
			}
			
			// Keys are room ids, and each list keeps allDevice order. HashMap iteration order does
			// not follow room order, which deleteDevice depends on through its groupId.
			map = new HashMap<Integer, ArrayList<DeviceData>>();
			Iterator<DeviceData> deviceIter = allDevice.iterator();
			while (deviceIter.hasNext()) {
				DeviceData deviceData = deviceIter.next();
				if (map.containsKey(deviceData.getRoomId())) {
					ArrayList<DeviceData> deviceList = map.get(deviceData
							.getRoomId());
					deviceList.add(deviceData);
				} else {						
					ArrayList<DeviceData> deviceList = new ArrayList<DeviceData>();
					deviceList.add(deviceData);
					map.put(deviceData.getRoomId(), deviceList);
				}	
			}
			return map;	
	}
	
	/**
	 * Builds the map on first use only; later calls return it unchanged even after devices are
	 * added.
	 */
	public Map<Integer, ArrayList<DeviceData>> getMapSet(){
		if(map == null){
			getAllDevice();
		}
		return map;
	}
	
	//添加录入设备
	public void recDeviceMsg(final String type, final byte[] mac, final byte[] short_address) {
		// Reports are kept only while DeviceActivity is showing. A second report before addDevice
		// replaces the first.
		if(mActivity instanceof DeviceActivity){
			sDevice_Name_Mode = type;
			sDevice_Mac_Mode = mac;
			sDevice_ShortAddress_Mode = short_address;
			((DeviceActivity)mActivity).setDeviceType(type);
		}	
	}
	
	//对设备进行录入
	public boolean addDevice(int id,int id_item,String name) {
		// Without a pending report (see recDeviceMsg) nothing can be added. A duplicate id returns
		// false and leaves the report pending so the user can try another id.
		if(sDevice_Mac_Mode !=null){
			for (DeviceData deviceMsg : allDevice) {
				if(deviceMsg.getDeviceId() == id)
					return false;
			}
			// id_item is a position in allRoom, not a room id, matching the order of getRoomList.
			RoomData roomData = allRoom.get(id_item);
			allDevice.add(new DeviceData(id, roomData.getRoomId(), name,
					roomData.getRoomName()));
			//发送添加的设备消息
			sndData.addDeviceMsg(roomData.getRoomId(),id,sDevice_Name_Mode, sDevice_Mac_Mode, sDevice_ShortAddress_Mode);
			// Clearing the pending report means each reported device can be added only once.
			sDevice_Name_Mode = null;
			sDevice_Mac_Mode = null;
			sDevice_ShortAddress_Mode = null;
			return true;
		}else{
			return false;
		}
		
	}

	//修改设备
	public boolean  updateDevice(int deviceId, int id_item, String deviceName) {
		// Only the room assignment changes, and only the room id and device id are sent.
		for (DeviceData deviceMsg : allDevice) {
			if(deviceMsg.getDeviceId() == deviceId){
				RoomData roomData = allRoom.get(id_item);
				deviceMsg.setRoomId(roomData.getRoomId());
				deviceMsg.setRoomName(roomData.getRoomName());
				
				//发送修改的设备消息
				sndData.updateDeviceMsg(roomData.getRoomId(),deviceId);
				return true;
			}
		}
		return false;
	}
	
	public void deleteDevice(int groupId, int childId) {
		// groupId is the position of the entry in the HashMap's entry-set array, so it has to come
		// from the same iteration order the screen used to build its groups. The delete message is
		// sent before the local removal.
		Map.Entry<Integer, ArrayList<DeviceData>> info = (Map.Entry<Integer, ArrayList<DeviceData>>) map.entrySet()
				.toArray()[groupId];
		ArrayList<DeviceData> deviceList = info.getValue();
		DeviceData deviceData = deviceList.get(childId);
		sndData.deleteDeviceMsg(deviceData.getRoomId(),deviceData.getDeviceId());
		// Only the first equal entry in allDevice is removed; map is not rebuilt here.
		for (DeviceData deviceData2 : allDevice) {
			if (deviceData.equals(deviceData2)) {
				allDevice.remove(deviceData2);
				break;
			}
		}
	}

/***
 * 开始同步数据
 */
	public void synchronization(){
		// Runs on a worker thread because it busy-waits with sleeps. It works in two phases: first
		// it waits for the room list, then it requests each room's devices one at a time. A
		// timeout posts message 0 to SynchronizationActivity.mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {				
				// Stored data is wiped first, so the lists read back later hold only what this run
				// receives.
				rveData.deleteData();
				rveData.boolRoom = true;
				sndData.queryRoomList();
				if (mActivity instanceof SynchronizationActivity) {
					((SynchronizationActivity)mActivity).toProgress(1,10);
				} 
				while(true){
					// Setting boolRoom true before the query, and waiting here for it to turn
					// false, is how the room reply is noticed. Setting it back to true at the end
					// of the block stops this phase from running again.
					if(!rveData.boolRoom){
						if (mActivity instanceof SynchronizationActivity) {
							((SynchronizationActivity)mActivity).toProgress(10,25);
						} 
						
						allRoom = rveData.getAllRoom();
						//查询表的是否全部存在
						int i = 0,array_size = allRoom.size();
						// Column 0 holds each room id. allReceived later requires column 1 of
						// every row to be 1 before devices are read.
						rveData.roomSize = new int [array_size][2];
						for(i=0; i < array_size;i++){
							rveData.roomSize[i][0] = allRoom.get(i).getRoomId();
						}
						
						for(i=0; i < array_size;i++){
							rveData.boolDevice = true;
							int roomId = allRoom.get(i).getRoomId();
							rveData.nowRoom = roomId;
							sndData.queryDeviceList(roomId);
							// Each room gets its own 20 s budget (2000 polls of 10 ms) because the
							// counter is reset before every query. If any one room times out, the
							// whole run stops.
							wait_outTime = 0;
							while(true){
								//如果找到，就打断死循环；
								if(!rveData.boolDevice)
									break;
								// The shared counter is not reset after a room answers, so time
								// spent waiting on the last room counts toward the 15 s outer
								// limit below.
								if(timeOut(20)){
									rveData.nowRoom = -1;
									rveData.roomSize = null;
									rveData.boolRoom = true;
									SynchronizationActivity.mHandler
											.sendEmptyMessage(0);
									return ;
								}
							}
						}
						
						rveData.boolRoom = true;
					}
					
					// Completion is judged by roomSize rows, not by boolDevice, so replies that
					// arrive after their wait ended still count.
					if(rveData.roomSize != null){
						if(allReceived(rveData.roomSize)){
							//查询所有的设备
							allDevice = rveData.getAllDevice();
							//初始化设备
							getAllDevice();
							if (mActivity instanceof SynchronizationActivity) {
								((SynchronizationActivity)mActivity).toProgress(25,50);
							}
							
							wait_outTime = 0;
							rveData.nowRoom = -1;
							rveData.roomSize = null;
							break;
						}
					}
					
					// Covers both a room list that never arrives and device tables that never
					// finish. It clears nowRoom and roomSize so that late replies are not
					// recorded.
					if(timeOut(15)){
						wait_outTime = 0;
						rveData.nowRoom = -1;
						rveData.roomSize = null;
						SynchronizationActivity.mHandler.sendEmptyMessage(0);
						break;
					}
				}		
			}
		}).start();	
	}
	
	/**
	 * 用于检测等待是否超时
	 * @param time
	 * @return
	 */
	private boolean timeOut(int time){
		// Each call sleeps about 10 ms and adds 10 to wait_outTime. With time = 15, it returns
		// true on the 1500th call and resets the counter to 0. Real elapsed time is longer because
		// sleep and loop overhead are not measured.
		boolean bool = false;
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.wait_outTime += 10;
		if(wait_outTime >= time*1000){
			wait_outTime = 0;
			bool = true;//超时
		}
		return bool;
	}
	
	/**
	 * 猜测所有数据是否返回
	 * @param a
	 * @return
	 */
	private boolean allReceived(int[][] a){
		// Returns true as soon as every row's column 1 equals 1. An empty table, meaning no rooms,
		// counts as complete.
		boolean bool = true;
		for(int i = 0 ; i < a.length ; i++){
			if(a[i][1] != 1){
				bool = false;
				break;
			}
		}
		return bool;
	}
	
	//具体管理设备操作
	public ArrayList<DeviceData> getNowList(int item){
		// item is a position in allRoom. When the room has devices, deviceList is replaced by the
		// result of controlDevice, and later controlDevice(int), recState and roomLight use that
		// result.
		if(map == null){
			getAllDevice();
		}
		
		// A room with no devices returns a fresh empty list and leaves deviceList unchanged.
		int roomId = allRoom.get(item).getRoomId();
		if(map.containsKey(roomId)){
			deviceList = map.get(roomId);
			deviceList = controlDevice(deviceList);
			return deviceList;
		}else{
			return new ArrayList<DeviceData>();
		}
	}
	
	public ArrayList<DeviceData> getDeviceList(){
		return deviceList;
	}
	
	/**
	 * 获取room和door控制状态
	 * @param position
	 */
	public void obtainRoomState(int position){
		int roomId = allRoom.get(position).getRoomId();
		sndData.obtainRoomState(roomId);
	}
	
	public void controlDoor(DeviceData doorData){
		// Always sends command 37 with state {1, 0}, whatever the door's current state.
		sndData.ControlDevice(37, doorData.getRoomId(), doorData.getDeviceId(), new byte[]{(byte) 1,0});
	}
	
	/**
	 * 点击某一物体时
	 * @param item
	 */
	public void controlDevice(int item){
		// item indexes deviceList as last set by getNowList. A device whose state holds -24 in
		// either byte is ignored. Dimmer_Mode does nothing. Window, curtain, water-valve and gas
		// devices open a dialog instead of sending a command, and they assume mActivity is a
		// ControlActivity.
		DeviceData deviceData = deviceList.get(item);
		byte[] bt = deviceData.getState();
		if(bt[0] == -24 || bt[1] == -24)
			return;
		
		if(deviceData instanceof Light_Mode){
			control_Data(deviceData, 1);	
		} else if(deviceData instanceof Dimmer_Mode){
			
		} else if(deviceData instanceof Door_Mode){
			control_Data(deviceData, 0);		
		} else if(deviceData instanceof Window_Mode){
			((ControlActivity)mActivity).showCustomMessage(deviceData, 3);
		} else if(deviceData instanceof Curtain_Mode){
			((ControlActivity)mActivity).showCustomMessage(deviceData, 3);
		} else if(deviceData instanceof Plug_Mode || deviceData instanceof Alarm_socket_Mode){
			control_Data(deviceData, 1);		
		} else if(deviceData instanceof Hydrovalve_Mode){
			((ControlActivity)mActivity).showCustomMessage(deviceData, 2);	
		} else if(deviceData instanceof Gas_Mode){
			((ControlActivity)mActivity).showCustomMessage(deviceData, 2);
			
		} else if(deviceData instanceof Exhaust_Mode){
			control_Data(deviceData, 0);	
		} else if(deviceData instanceof Infrared_Mode){
			((ControlActivity)mActivity).showInfrared(deviceData);
		}
	}
	
	/**
	 * Works on a clone, so the local state stays as it was until the device reports back through
	 * recState. Only 0 becomes 1; any other value becomes 0. For example, state {0, 1} with item 1
	 * sends {0, 0}.
	 */
	private void control_Data(DeviceData deviceData ,int item){
		byte[] bt = deviceData.getState().clone();
		if(bt[item] == 0)
			bt[item] = (byte) 1;
		else
			bt[item] = (byte) 0;
		sndData.ControlDevice(deviceData.getCmd(), deviceData.getRoomId(), deviceData.getDeviceId(), bt);
	}
	
	/**
	 * 控制8个按钮
	 * @param item
	 */
	public void controlotherDevice(DeviceData deviceData,int item){
		
		// Puts the same value in both state bytes; for example, item 3 sends {3, 3}. A clone is
		// used so the local state stays untouched.
		byte[] bt = deviceData.getState().clone();

		bt[0] = (byte) item;
		bt[1] = (byte) item;
			
		sndData.ControlDevice(deviceData.getCmd(), deviceData.getRoomId(), deviceData.getDeviceId(), bt);
	}
	
	/***
	 * 当有门打开关闭时，设置放置频繁操作弹框阻碍用户操作
	 * @param deviceId DeviceID
	 * @param state byte数组类型
	 */
	public void DoorState(int deviceId, byte[] state) {
		// Only devices in door_List trigger the dialog, and state[1] is what gets passed to it.
		DeviceData doorData = door_List.get(deviceId);
		if(doorData != null)
			DialogFactory.openDoorWay(mActivity ,state[1], doorData,this);
	}
	
	//当有数据反馈时，进行刷新
	public void recState(int deviceId, byte[] state) {
		// Only the control screen is refreshed. Every entry whose id matches is updated, and the
		// grid is redrawn once after the loop.
		if (mActivity instanceof ControlActivity) {
			if (deviceList != null) {
				//遍历副本，开关处理时可能从deviceList中移除设备
				for (DeviceData deviceData : new ArrayList<DeviceData>(deviceList)) {
					if (deviceData.getDeviceId() == deviceId) {
					if(deviceData instanceof Teleswitch_Mode){
						recTeleswitchState(deviceData, state);				
					}else{
						recDeviceState(deviceData, state);
					}					
					}
				}
				((ControlActivity) mActivity).updateGv();
			}
		}
	}
	/***
	 * 对安防的开关类设备进行特殊处理
	 * @param deviceData 设备数据
	 * @param state 设备状态
	 */
	private void recTeleswitchState(DeviceData deviceData, byte[] state){

		// b holds the bits of state[1] from most to least significant, so b[7] is bit 0, b[6] is
		// bit 1 and b[5] is bit 2.
		int[] b= new int[8];
		byte [] t = deviceData.getState();
		//二进制转换成boolean类型
		for(int i = 0 ; i < b.length ; i++)
			b[b.length- i - 1] = (state[1]>>i) & 0x01;
		
		// Byte 0 of the stored state selects key 1, 2 or 3. If the matching bit of the reply's
		// state[1] is set, the entry leaves deviceList and the rest is skipped. For example, key 2
		// with state[1] = 0x02 is removed.
		switch (deviceData.getState()[0]) {
		case 1:if(b[7] == 1){
			deviceList.remove(deviceData);
			return;}
			break;
		case 2:if(b[6] == 1){
			deviceList.remove(deviceData);
			return;}
			break;
		case 3:if(b[5] == 1){
			deviceList.remove(deviceData);
			return;
			}
			break;
		default:
			break;
		}
		
		// A reply of {-24, -24} fills b with -24, so byte 1 of the stored state becomes the unset
		// marker instead of a bit.
		if(state[0] == -24 && state[1] == -24){
			for(int i = 0 ; i < b.length ; i++){
				b[b.length- i - 1] = state[0];
			}
		}else{
			for(int i = 0 ; i < b.length ; i++){
				b[b.length- i - 1] = (state[0]>>i) & 0x01;
			}
		}	
		
		// Writes the selected bit of state[0] into byte 1 of the array returned by getState. For
		// example, key 2 with state[0] = 0x02 gives 1.
		switch (deviceData.getState()[0]) {
		case 1:t[1] = (byte) b[7];break;
		case 2:t[1] = (byte) b[6];break;
		case 3:t[1] = (byte) b[5];break;
		default: break;
		}
	}
	
	//控制房间所有灯光
	public void roomLight(int bool) {
		// The room id is taken from the first entry, so this assumes deviceList holds one room's
		// devices.
		if(deviceList != null && deviceList.size() > 0)
		sndData.setRoomLight(deviceList.get(0).getRoomId(),bool);
	}
	
	
	//系统设置附加其他功能方法/////////////////////////////////////////////////////////////////////////
	//授权手机号码
	public ArrayList<String> getPhone() {
		// Returns the shared list emptied, ready to be filled by replies to obtainPhone. recPhone
		// drops numbers until this has run once.
		if(phoneNumber == null)
			phoneNumber =  new ArrayList<String>();
		phoneNumber.clear();
		return phoneNumber;
	}
	
	public void obtainPhone(){
		sndData.obtainPhone();
	}

	public void recPhone(String number) {
		// Each reply is appended, so calling obtainPhone twice without getPhone in between lists
		// numbers twice.
		if(phoneNumber != null){
			phoneNumber.add(number);
			
			if(mActivity instanceof PhoneActivity)
			((PhoneActivity)mActivity).update();
		}
	}

	public void addPhone(String sNumber) {
		// Checks run in this order: length of 20 or more, empty, first character not 1, then five
		// numbers already stored. The empty check comes before substring, which would throw on an
		// empty string. Only a number that passes every check is sent and added locally.
		if(sNumber.length() >= 20)
			DialogFactory.toast(context, "手机号码长度超限！");
		else if(sNumber.equals(""))
			DialogFactory.toast(context, "手机号码不能为空！");
		else if(!sNumber.substring(0, 1).equals("1"))
			DialogFactory.toast(context, "手机号码格式错误！");
		else if(phoneNumber.size()>=5)
			DialogFactory.toast(context, "授权号码不能超过5个！");
		else{			
			sndData.addPhone(sNumber);
			phoneNumber.add(sNumber);
			DialogFactory.toast(context, "添加成功！");
		}		
	}

	public void deletePhone(final int position) {
		// The number is sent before removal, so position must still point at it.
		sndData.delete4Phone(phoneNumber.get(position));
		phoneNumber.remove(position);
	}
	
	private ArrayList<MonitoringInfo>videoList;
	MonitoringInfo info;
	/***
	 * 添加视频信号
	 * @param describe 视频信息描述
	 * @param address 视频地址
	 * @param user 用户名
	 * @param pwd 密码
	 */
	public int addVideo(String describe,String address,String user,String pwd) {
		// Descriptions act as keys: a duplicate returns 1 and nothing is stored, while success
		// returns 0. videoList must already be loaded by queryVideo.
		for (MonitoringInfo monitoringInfo : videoList) {
			if(monitoringInfo.getDescribe().equals(describe))
				return 1;
		}
		//设置信息并，存入数据库
		videoList.add(new MonitoringInfo(describe, address, user, pwd));
		rveData.insertMonitoring(describe,address,user,pwd);
		return 0;
	}
	
	/**
	 * 获取网络摄像头,并进行返回
	 * @return
	 */
	public ArrayList<MonitoringInfo> queryVideo() {
		// Loaded once, after which additions and deletions edit this list together with the
		// database.
		if(videoList == null)
			videoList = rveData.queryMonitoring();
		return videoList;
	}
	
	public void deleteVideo(final int position) {
		rveData.deleteVideo(videoList.get(position).getDescribe());
		videoList.remove(position);
	}
	
	public void startVideo(final int position){		
		info = videoList.get(position);		
		//选网络
		if(sndData.chooseNet()){
			if(task != null){
				task.bool = false;
				task.cancel();
			}
			task = new VideoTask(info.getAddress(), info.getUserName(), info.getPassWord(),this);
			task.bool = true;
			tExit.schedule(task, 100);
			
		}else{
			sndData.obtainVideo(info);
		}	
	}
	
	/**
	 * One Timer runs every VideoTask, so at most one task is scheduled from here at a time.
	 */
	Timer tExit = new Timer();
	VideoTask task;
	
	/**
	 * Created on the thread that constructs DataUtil. When a message arrives while another screen
	 * is showing, the running task is told to stop through its bool flag.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mActivity instanceof VideoActivity) {
				((VideoActivity) mActivity).setIv();
			} else {
				task.bool = false;
			}
		}
	};
	
	/**
	 * Frames that arrive while another screen is showing are dropped. Otherwise the decoded frame
	 * is stored in a static field the Activity reads.
	 */
	public void changeImage(byte[] imageData){
		if(mActivity instanceof VideoActivity){
			VideoActivity.bitmap = readBitmap(imageData);
			((VideoActivity)mActivity).setIv();
		}
	}
	/**
	 * 读取byte输入流转成bitmap
	 * @param data
	 * @return
	 */
	private Bitmap readBitmap(byte[] data) {
	      // RGB_565 uses 2 bytes per pixel instead of 4. decodeStream returns null when the bytes
	      // are not a decodable image.
	      BitmapFactory.Options opt = new BitmapFactory.Options();
	      opt.inPreferredConfig = Bitmap.Config.RGB_565;
	      opt.inInputShareable = true;
	      opt.inPurgeable = true;
	      return BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, opt);
	}
	
	/***
	 * 控制网络摄像头的转向
	 * @param item 转向命令
	 */
	public void moveVideo(final int item) {
		// Runs only on the path where chooseNet is true, and only after startVideo has set info. A
		// new thread is used because Android does not allow network calls on the main thread.
		if(sndData.chooseNet()){
			if(info != null)
			new Thread() { 
                @Override 
                public void run() { 
                	// item goes straight into the camera's command parameter. The response is
                	// never read.
                	String url = "http://"+info.getAddress()+"/decoder_control.cgi?onestep=1&command="+item;
                	
                	HttpGet request = new HttpGet(url);
            		// Basic authentication encodes "user:password" in Base64. NO_WRAP keeps the
            		// header value on one line.
            		String encoded = Base64.encodeToString((info.getUserName()+":"+info.getPassWord()).getBytes(), Base64.NO_WRAP);
            		request.setHeader("Authorization","Basic "+encoded);

            		HttpClient httpclient = new DefaultHttpClient();
            		try {
            			httpclient.execute(request);
            		} catch (ClientProtocolException e) {
            			e.printStackTrace();
            		} catch (IOException e) {
            			e.printStackTrace();
            		} finally {
            			// The connection manager is shut down in finally, so each move opens a new
            			// client and releases it even when the request fails.
            			httpclient.getConnectionManager().shutdown();
            		}
                } }.start();
		}
	}

	
	//更改授权密码账号
	public void updatePassWord(final String pwd) {
		sndData.setPwd(pwd);
	}
	
	//设置邮箱地址
	public void setMail(final String mail) {
		sndData.setMail(mail);
	}
	
	/**
	 * 退出登陆
	 */
	public void exit() {
		this.sndData.exit();
	}

	/***
	 * 查询设置的时间
	 */
	public void queryTime() {
		sndData.queryTime();		
	}
	
	public void setNetTime() {
		sndData.setNetTime();
	}
	
	public void handTime(int year, int month, int day, int hour, int minute,
			int sec) {
		sndData.handTime(year,month,day,hour,minute,sec);		
	}
	
	/**
	 * 
	 * @param set 1：网络校时，其他：手动对时
	 */
	public void returnTime(final int set){
		// A set value of 1 means network time; any other value means manual time. Replies are
		// ignored unless TimerActivity is showing.
		if(mActivity instanceof TimerActivity){
			if(set == 1)
			((TimerActivity)mActivity).setNetTime();
			else
			((TimerActivity)mActivity).setHandle();	
		}
	}
	
	
	
	// 红外转发相关/////////////////////////////////////////////////////////////////////////////////
	//获取红外list
	public ArrayList<DeviceData> getInfrared(){
		// Fills the shared deviceList with devices whose name equals this literal, so
		// sndInfrared's index and the control methods both refer to this list afterwards.
		if(allDevice == null){
			allDevice = rveData.getAllDevice();
		}
		if(deviceList == null){
			deviceList = new ArrayList<DeviceData>();
		}else{
			deviceList.clear();
		}
		for (DeviceData infrared : allDevice) {
			if(infrared.getDeviceName().equals("红外转发"))
				deviceList.add(infrared);
		}	
		return deviceList;
	}
	
	//发送信息自红外list
	public void sndInfrared(int item){
		// item indexes the list returned by getInfrared.
		sndData.sndInfraredStudy(deviceList.get(item).getRoomId(),deviceList.get(item).getDeviceId());
	}
	
	//收到红外录入反馈，进入下一步
	public void recInfraredStudy(int roomId, int deviceId){
		if(mActivity instanceof InfraredActivity)
			((InfraredActivity)mActivity).showInfrared(roomId,deviceId);
	}
	
	public void controlInfrared(DeviceData deviceData,int item){
		sndData.controlInfrared(deviceData, item);
	}
	
	public void studyInfrared(int roomId, int deviceId,final int i){
		sndData.studyInfrared(roomId,deviceId,i);
	}
	
	public void quitInfrared(int roomId, int deviceId){
		sndData.quitInfrared(roomId,deviceId);
	}

	
	// 场景相关/////////////////////////////////////////////////////////////////////////////////
	//场景模式
	public void sceneMode(int sceneId) {
		sndData.sceneMode(sceneId);				
	}

	/***
	 * 新添加的监听，当场景内容改变明细时的判定
	 * @param sceneid 场景ID
	 * @param room 房间ID，跳过不用
	 * @param deviceID 设备ID
	 * @param state 状态 byte数组类型
	 */
	public void sceneContent(final int sceneid, int room, int deviceID, byte[] state) {
		// Replies are applied only when they belong to the scene chosen through sndChooseScene and
		// sceneDevice exists; room is ignored and devices are matched by id.
		if(sceneDevice != null && scene_Id == sceneid){
		for (DeviceData deviceData : sceneDevice) {
			if(deviceData.getDeviceId() == deviceID){
				/////////////////以下根据返回数据进行初步的同步操作////////////////////
				recSceneDeviceState(deviceData, state);
				if(mActivity instanceof SceneActivity)
				((SceneActivity)mActivity).updateScenelist();
			}		
		  }
		}
	}
	
	/***
	 * 该状态为点击setadapter控制时存储更新状态
	 * @param deviceData 设备
	 * @param item 点击的位置
	 */
	public void updateNowScene(DeviceData deviceData , int item){
		// Edits the state array of a sceneDevice clone in place. An item of 2 means unset (232); 0
		// and 1 are written as given.
		byte[] bt = deviceData.getState();
		//灯，插座，烟感
		if(deviceData instanceof Light_Mode || deviceData instanceof Dimmer_Mode || deviceData instanceof Curtain_Mode 
				|| deviceData instanceof Plug_Mode || deviceData instanceof Alarm_socket_Mode || deviceData instanceof Temp_Mode
				|| deviceData instanceof Window_Mode ){
			if(item == 2){
				bt[1] = (byte) 232;
			}else{
				bt[1] = (byte) item;
			}
			// Light, plug and alarm-socket change only byte 1, as makeZero expects; the other
			// types in this group mirror the value into byte 0.
			if(!(deviceData instanceof Light_Mode || deviceData instanceof Plug_Mode || deviceData instanceof Alarm_socket_Mode))
				bt[0] = (byte) item;
			
			if(mActivity instanceof SceneActivity)
				((SceneActivity)mActivity).setSumBtn();
			if(mActivity instanceof AlarmlinkActivity)
				((AlarmlinkActivity)mActivity).setSumBtn();
		}else if(deviceData instanceof Door_Mode || deviceData instanceof Exhaust_Mode || deviceData instanceof Gas_Mode || deviceData instanceof Hydrovalve_Mode || deviceData instanceof Infrared_Mode){
			if(item == 2){
				bt[0] = (byte) 232;
				bt[1] = (byte) 232;
			}else{
				bt[0] = (byte) item;
				bt[1] = (byte) item;
			}
			if(mActivity instanceof SceneActivity)
				((SceneActivity)mActivity).setSumBtn();
			if(mActivity instanceof AlarmlinkActivity)
				((AlarmlinkActivity)mActivity).setSumBtn();
		}
		// 烟感
		else if (deviceData instanceof Sensor_Mode) {
			// For sensors the mapping is inverted: item 0 stores {1, 1} and item 1 stores {0, 0}.
			// sceneStateTOString turns these back into 0 and 1. Here only SceneActivity is
			// refreshed.
			if(item == 0){
				bt[0] = (byte) 1;
				bt[1] = (byte) 1;
			}
			if(item == 1){
				bt[0] = (byte) 0;
				bt[1] = (byte) 0;
			}
			if(item == 2){
				bt[0] = (byte) 232;
				bt[1] = (byte) 232;
			}
			
			if(mActivity instanceof SceneActivity)
				((SceneActivity)mActivity).setSumBtn();
		}	
		
	}
	
	/** 判断
	 * 是否是红外
	 */
	public boolean isWR_RFIR(DeviceData deviceData){
		if(deviceData instanceof Infrared_Mode )
			return true;
		return false;
	}
	
	/***
	 * 返回是否配置结果的判定
	 * @param deviceData 设备
	 * @return 0=off，1=on，2=no，
	 */
	public int sceneStateTOString(DeviceData deviceData){
		// Either byte at -24 returns 2. For example, a light left by makeZero as {x, -24} returns
		// 2.
		byte[] bt = deviceData.getState();
		if(bt[0] == -24 || bt[1] == -24)
			return 2;
		else if (deviceData instanceof Light_Mode || deviceData instanceof Dimmer_Mode
				 || deviceData instanceof Curtain_Mode || deviceData instanceof Plug_Mode
				 || deviceData instanceof Alarm_socket_Mode || deviceData instanceof Temp_Mode 
				 || deviceData instanceof Window_Mode ) {
			// Returns the byte as stored, so only states written as 0 or 1 give the 0/1 values
			// promised above.
			return bt[1];
		} else if (deviceData instanceof Door_Mode || deviceData instanceof Exhaust_Mode || deviceData instanceof Gas_Mode || deviceData instanceof Hydrovalve_Mode) {
			return bt[0];	
		}
		// Inverts the sensor encoding from updateNowScene; any other byte 0 value falls through
		// and returns 2.
		if (deviceData instanceof Sensor_Mode) {		
			if (bt[0] == 0)
				return 1;
			else if (bt[0] == 1)
				return 0;
		}
		// Any set bit in either byte counts as on. For example, {0x00, 0x04} returns 1, and {0, 0}
		// returns 0.
		if (deviceData instanceof Infrared_Mode) {
			for(int i = 0 ; i < 8 ; i++){
				int b = (bt[0]>>i) & 0x01;
				if(b == 1){
					return 1;
				}
			}
			for(int i = 0 ; i < 8 ; i++){
				int b = (bt[1]>>i) & 0x01;
				if(b == 1){
					return 1;
				}
			}	
			return 0;
		}
		return 2;
	}
	
	/***
	 * 
	 * @param sceneId 
	 */
	public void sndChooseScene(final int sceneId) {		
		// Records which scene's replies sceneContent accepts, then asks for that scene.
		scene_Id = sceneId;
		sndData.sceneMode(sceneId);
	}
	
	// 返回确定的个数
	public int getSceneSum() {
		// Counts entries with neither byte at -24. An infrared device counts once, however many
		// keys it has.
		int sum = 0;
		for (DeviceData deviceData : sceneDevice) {
			byte[] bt = deviceData.getState();
			if(!(bt[0] == -24) && !(bt[1] == -24))
				sum ++;
		}
		return sum;
	}
	
	/***
	 * 发送情景设置的信息
	 */
	public void sndSetScene() {
		//删除此情景
		sndData.delete4Scene(scene_Id);
		
		// The scene is deleted first and then rebuilt from every configured clone, so devices left
		// unset drop out of the scene.
		for (DeviceData deviceData : sceneDevice) {
			byte[] bt = deviceData.getState();
			if (!(bt[0] == -24) && !(bt[1] == -24)) {
				if(deviceData instanceof Infrared_Mode){
					int b;
					// Bits of byte 0 map to keys 1 to 8 and bits of byte 1 to keys 9 to 16. For
					// example, {0x05, 0x01} sends keys 1, 3 and 9.
					for(int i = 0 ; i < 8 ; i++){
						b = (bt[0]>>i) & 0x01;
						if(b == 1)
							sndData.addSceneInfrared(scene_Id,deviceData,i + 1);//发送信息
					}
					for(int i = 0 ; i < 8 ; i++){
						b = (bt[1]>>i) & 0x01;
						if(b == 1)
							sndData.addSceneInfrared(scene_Id,deviceData,i + 9);//发送信息
					}	
				}else
					sndData.addSceneDevice(scene_Id, deviceData);//发送信息
			}
		}
		DialogFactory.toast(context, "设置情景" + getSceneSum() + "个设备");
	}

	//对处于情景内的设备进行设置修改
	public void setSceneInfraredstate(DeviceData deviceData,int item){
		// An unset byte is first treated as 0, so the first toggle turns a device from unset to
		// configured.
		byte[] bt = deviceData.getState();
		if(bt[0] == -24)
			bt[0] = 0;
		if(bt[1] == -24)
			bt[1] = 0;
		
		// item ranges over 0 to 15: items 8 to 15 toggle bit item-8 of byte 1, and lower items
		// toggle bit item of byte 0. For bit 7, (byte) Math.pow(2, 7) is -128, and the byte wrap
		// still flips only that bit: 0 + -128 gives 0x80.
		if(item > 7){
			int a = (bt[1]>>(item-8)) & 0x01;
			if(a == 1)
				bt[1] -= (byte) Math.pow(2, item-8);
			else
				bt[1] += (byte) Math.pow(2, item-8);
		}else{
			int a = (bt[0]>>item) & 0x01;
			if(a == 1)
				bt[0] -= (byte) Math.pow(2, item);
			else
				bt[0] += (byte) Math.pow(2, item);
		}
	}
	/**
	 * 返回的状态值，-1=灰色可以点击，0、1 = 红外的状态
	 * @param deviceData
	 * @param item
	 * @return
	 */
	public int opinionInfrared(DeviceData deviceData,int item){
		// Returns -1 only when both bytes are unset; otherwise it returns the single bit for key
		// item, using the same layout as setSceneInfraredstate.
		int a = -1;
		byte[] bt = deviceData.getState();
		if(bt[0] == -24 && bt[1] == -24)
			return a;
		if(item > 7)
			a = (bt[1]>>(item-8)) & 0x01;
		else
			a = (bt[0]>>item) & 0x01;
		return a;
	}
	
	
	/**
	 * Only whichever of the two editing screens is showing gets refreshed.
	 */
	public void updateSceneSum(){
		if(mActivity instanceof SceneActivity)
		((SceneActivity)mActivity).setSumBtn();
		if(mActivity instanceof AlarmlinkActivity)
		((AlarmlinkActivity)mActivity).setSumBtn();
	}
	
	// 报警相关/////////////////////////////////////////////////////////////////////////////////
	//删除报警信息
	public void deleteCallPolice(){
		// Local records are cleared before the delete request is sent.
		moveCall();
		sndData.deleteCall();
	}
	
	//读取报警信息
	public void sndCallPolice() {
		sndData.sndCallPolice();
	}
	
	/**
	 * Returns the same list every time. recCallPoliceMessage drops records until this has created
	 * it.
	 */
	public ArrayList<CallPoliceData> getCallList(){
		if(callList == null){
			callList = new ArrayList<CallPoliceData>();
		}
		return callList;
	}
	
	//传入新的报警信息
	public void recCallPoliceMessage(String room,int deviceId,String deviceName, int[] dateTime) {
		// dateTime needs six entries: year, month, day, hour, minute and second. All but the year
		// are padded to two digits, so hour 9, minute 5 and second 0 give "09:05:00".
		if(callList != null){
			DecimalFormat decimal = new DecimalFormat("00");
			String date= dateTime[0]+"-"+decimal.format(dateTime[1])+"-"+decimal.format(dateTime[2]);
			String time= decimal.format(dateTime[3])+":"+decimal.format(dateTime[4])+":"+decimal.format(dateTime[5]);
			callList.add(new CallPoliceData(deviceId,deviceName, room, date, time));
			int sum = callList.size();
			if(mActivity instanceof AlarmMessageActivity)
				((AlarmMessageActivity)mActivity).notifyData(sum);
		}
	}

	public void moveCall(){
		if(callList != null){
			callList.clear();
		}
	}
	
	/**
	 * 获取所有的传感器类设备,用于报警联动
	 * @return
	 */
	public ArrayList<DeviceData> getSensorData() {
		// Called to reset sceneDevice to unset clones and to make sure allDevice is loaded.
		// sensorList holds the allDevice objects themselves, not clones.
		getSceneDevice();//清楚所有的状态
		sensorList = new ArrayList<DeviceData>();
		for (DeviceData deviceData : allDevice) {
			String string = deviceData.getDeviceName();
			if(isSensor(string)){
				sensorList .add(deviceData);
			}
		}
		return sensorList;
	}
	
	//在开始设置时进行设置监听，调用上一步已经存储了的list
	public DeviceData getSensorNameAndSndQuerySensorLink(int item) {
		// Returns null when item is out of range. Otherwise this sensor becomes the current link
		// target on tab 1, and its link is queried.
		if(sensorList.size() <= item)
			return null;
		else{
			DeviceData deviceData = sensorList.get(item);
			now_sensor_Id = deviceData.getDeviceId();
			now_sensor_message = 1;
			sndData.querySensorlink(this.now_sensor_Id,now_sensor_message);
			return deviceData;
		}		
	}
	
	public String[] getSensor4String(){
		// Names follow sensorList order, so a picked index maps straight back to it.
		String[] s = new String[sensorList.size()];
		for(int i = 0 ; i < s.length ; i++){
			s[i] = sensorList.get(i).getDeviceName();
		}
		return s;
	}

	/**
	 * 报警联动数据设置
	 * @param item 上一次所选传感器的位置
	 * @param sensor_message 当前tabHost的位置
	 */
	public void sndAlarmlink(int item,int sensor_message) {
		// Does nothing when no sensors are loaded. Otherwise the old link for this sensor and tab
		// is deleted, and every configured clone is resent using the same key numbering as
		// sndSetScene.
		if(sensorList.size() != 0){
			DeviceData sensordata = sensorList.get(item);
			now_sensor_Id = sensordata.getDeviceId();
			now_sensor_message = sensor_message;
			// Setting now_sensor_Id and now_sensor_message here keeps sensorContent accepting
			// replies for the link just written.
			sndData.deleteCallLinkDevice(sensordata.getRoomId(),sensordata.getDeviceId(),sensor_message);
		
			for (DeviceData deviceData : sceneDevice) {
				byte[] bt = deviceData.getState();
				if (!(bt[0] == -24) && !(bt[1] == -24)) {
					if(deviceData instanceof Infrared_Mode){
						//红外传送赋值
						for(int i = 0 ; i < 8 ; i++){
							if(((bt[0]>>i) & 0x01) == 1)
								sndData.sndAlarmlinkInfrared(sensordata.getRoomId(),sensordata.getDeviceId(),sensor_message,deviceData,i + 1);
						}
						for(int i = 0 ; i < 8 ; i++){
							if(((bt[1]>>i) & 0x01) == 1)
								sndData.sndAlarmlinkInfrared(sensordata.getRoomId(),sensordata.getDeviceId(),sensor_message,deviceData,i + 9);
						}	
					}else
					sndData.sndAlarmlink(sensordata.getRoomId(),sensordata.getDeviceId(),sensor_message,deviceData);//发送信息
				}
			}
			DialogFactory.toast(context, "设置报警联动" + getSceneSum() + "个设备");
		}
	}
	
	//1，根据收到的跟新监听
	public void sensorContent(int sensorId,int sensorMessage,int deviceID, byte[] state) {
		// Applies a reply only when it matches both the current sensor and the current tab.
		if(sceneDevice != null && now_sensor_Id == sensorId && now_sensor_message == sensorMessage){
			for (DeviceData deviceData : sceneDevice) {
				if(deviceData.getDeviceId() == deviceID){
					//////以下根据返回数据进行初步的同步操作
					recSceneDeviceState(deviceData, state);
					if(mActivity instanceof AlarmlinkActivity)
					((AlarmlinkActivity)mActivity).updateScenelist();
				}		
			  }
			}
	}
	
	//根据发送消息，进行初次读取
	public void querySensorlink(int message) {
		// Changes the tab but keeps the sensor chosen earlier by
		// getSensorNameAndSndQuerySensorLink.
		this.now_sensor_message = message;
		sndData.querySensorlink(this.now_sensor_Id,now_sensor_message);
	}

	/**
	 * 发送更改是否的传感器的状态,
	 * @param index list的positon
	 * @param enabled 是否报警0：报警，1：不报警
	 */
	public void sndSensorEnabled(int index,int enabled) {
		// Writes enabled into byte 0 of the sensor's state before sending, so the list shows the
		// new value without waiting for recSensorEnabled.
		DeviceData deviceData = sensorList.get(index);
		byte[] bt = deviceData.getState();
		bt[0] = (byte) enabled;
		sndData.sndSensorEnabled(deviceData,enabled);
	}

	/**
	 * 查找所有是否为报警框
	 */
	public void querySensorEnable() {
		// Sends one query per sensor; each answer comes back separately through recSensorEnabled.
		for (DeviceData deviceData : sensorList) {
			sndData.querySensorEnable(deviceData);
		}
	}
	
	/**
	 * 收到传感器状态后，对其进行更新
	 * @param roomId
	 * @param deviceId
	 * @param state
	 */
	public void recSensorEnabled(int roomId, int deviceId, int state) {
		// Every sensor with a matching id is updated, and the enabled screen is refreshed once per
		// match.
		if(sensorList != null && sensorList.size() != 0){
			for (DeviceData deviceData : sensorList) {
				if(deviceData.getDeviceId() == deviceId){
					byte[] bt = deviceData.getState();
					bt[0] = (byte) state;
					if(mActivity instanceof AlarmEnabledActivity)
					((AlarmEnabledActivity)mActivity).updateEnabledAdapter();
				}
			}
		}
	}
	
	// 安防相关/////////////////////////////////////////////////////////////////////////////////
	
	//获取所有开关，包括需要地址
	public ArrayList<DeviceData> getTeleswitchList() {
		// Keeps devices whose name equals one of the four literals, then replaces the list with
		// the result of TeleSwitchDevice. addTeleswitchForLight uses positions in that result.
		if(allDevice == null){
			allDevice = rveData.getAllDevice();
		}
		if(teleswitchList == null){
			teleswitchList = new ArrayList<DeviceData>();
		}else{
			teleswitchList.clear();
		}
		for (DeviceData teleswitch : allDevice) {
			String Type = teleswitch.getDeviceName();
			if(Type.equals("开关I") || Type.equals("开关II") || Type.equals("开关III") || Type.equals("遥控开关"))
				teleswitchList.add(teleswitch);
		}	
		teleswitchList = TeleSwitchDevice(teleswitchList);
		return teleswitchList;
	}
	
	/**
	 * Keeps only devices named with the last of those literals. refreshTeleswitchList queries each
	 * of them.
	 */
	public ArrayList<DeviceData> getTeleswitchTypegroup(){
		if(allDevice == null){
			allDevice = rveData.getAllDevice();
		}
		if(teleswitchGroup == null){
			teleswitchGroup = new ArrayList<DeviceData>();
		}else{
			teleswitchGroup.clear();
		}
		for (DeviceData teleswitch : allDevice) {
			if(teleswitch.getDeviceName().equals("遥控开关"))
				teleswitchGroup.add(teleswitch);
		}	
		
		return teleswitchGroup;
	}
	
	public void addTeleswitchForLight(final int teleswitchId,DeviceData light,int lightId){
		// teleswitchId is a position in teleswitchList as returned by getTeleswitchList.
		sndData.addTeleswitch(teleswitchList.get(teleswitchId),light,lightId);
	}
	
	public void returnADDTeleSwitchKey(int key){
		if(mActivity instanceof SystemTeleswitch)
			((SystemTeleswitch)mActivity).setItem(key);
	}
	
	public void deleteTeleSwitch(DeviceData deviceData){
		sndData.deleteTeleSwitch(deviceData);
	}
	
	public void refreshTeleswitchList(DeviceData deviceData){
		// nowTeleswitch decides which reply recTeleSwitchState treats as the switch being edited.
		nowTeleswitch = deviceData;
		for(DeviceData teleswitch :teleswitchGroup ){
			sndData.queryTeleSwitch(teleswitch);
		}
	}
	
	/**
	 * 当返回状态时，进行相关刷新
	 * @param deviceId 
	 * @param state byte[]数组
	 */
	public void recTeleSwitchState(int deviceId, byte[] state) {
		// A reply from nowTeleswitch removes every entry with its id and then marks each used key
		// from bits 0 to 2 of state[1]. Replies from other switches remove only the entries whose
		// key is already in use.
		if(mActivity instanceof SystemTeleswitch && nowTeleswitch != null){
			if(deviceId == nowTeleswitch.getDeviceId()){//通过ID寻找设备room和device		
				//按下标遍历并在移除后回退下标，下同；
				for(int i = 0,len = teleswitchList.size() ; i < len ; i++){
					// Decrementing i and len after a removal makes the next pass check the element
					// that moved into the freed slot.
					if(deviceId == teleswitchList.get(i).getDeviceId()){
						teleswitchList.remove(i);
						len--;
						i--;
					}
				}
				((SystemTeleswitch)mActivity).updateAdapter();
				// For example, state[1] = 0x05 marks keys 1 and 3. A reply of {-24, -24} returns
				// after the list refresh without marking anything.
				int[] b= new int[3];
				
				if(state[0] == -24 && state[1] == -24)
					return;
				for(int i = 0 ; i < b.length ; i++){
					b[i] = (state[1]>>i) & 0x01;
					if(b[i] == 1){
						((SystemTeleswitch)mActivity).setItem(i+1);
					}
				}
			}else{
				// b[0] to b[2] are bits 0 to 2 of state[1], and key n is read from b[n-1].
				int[] b= new int[3];
				for(int i = 0 ; i < b.length ; i++)
					b[i] = (state[1]>>i) & 0x01;
				for(int i = 0,len = teleswitchList.size() ; i < len ; i++){
					if(deviceId == teleswitchList.get(i).getDeviceId()){
						byte[] bt = teleswitchList.get(i).getState();
						// Byte 0 of each matching entry's state must be 1 to 3 here, because it
						// indexes b.
						if(b[bt[0]-1] == 1){
							teleswitchList.remove(i);
							len--;
							i--;
						}
					}
				}
				((SystemTeleswitch)mActivity).updateAdapter();
			}
		}
	}

	//添加房间时的房间id
	public int nextRoomId(){
		// Returns one more than the largest room id, ignoring 0xFE, or 1 when no rooms are loaded.
		// For example, rooms {3, 1, 254} give 4. Gaps left by deleted rooms are not reused.
		int k = 1;
		if(allRoom != null){
			for (RoomData roomData : allRoom) {
				if(roomData.getRoomId()>=k && roomData.getRoomId() != 0xFE){
					k = roomData.getRoomId()+1;
				}				
			}
		}
		
		return k;
	}

	//设备添加设置设备id
	public int nextDeviceId() {
		// Works like nextRoomId with no excluded id: devices {2, 7} give 8, and an unloaded or
		// empty list gives 1.
		int k = 1;
		if(allDevice != null){
			for (DeviceData deviceData : allDevice) {
				if(deviceData.getDeviceId()>=k){
					k = deviceData.getDeviceId()+1;
				}				
			}
		}
		
		return k;	
	}


}
