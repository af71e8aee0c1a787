/*
 * Decodes reply frames from the server or LAN gateway and turns them into database writes,
 * DataUtil callbacks, toasts, sound and vibration. The constructor registers the object with
 * WifiLinking, which passes each frame to recOpinion; recOpinion picks a handler from byte 4.
 * Every handler reads fields at fixed offsets of the same frame layout. The public fields
 * boolRoom, boolDevice, nowRoom and roomSize are a small sync state: room and device replies clear
 * the flags and mark rooms done, and the caller must set nowRoom and roomSize before device
 * replies are accepted.
 */
package com.evbevio.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.evbevio.data.DataInfo;
import com.evbevio.data.DatabaseHelper;
import com.evbevio.evbevio_advanced.R;
import com.evbevio.model.DeviceData;
import com.evbevio.model.MonitoringInfo;
import com.evbevio.model.RoomData;
import com.evbevio.socket.WifiLinking;
import com.evbevio.ui.DialogFactory;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DataRecSynchronism {

	// ---- 数据库 ----
	private DatabaseHelper database;
	private String sPsd = null;

	/**
	 * Starts true and is only ever set false here, by RecqueryRoom, when the last room packet or
	 * an empty room reply arrives.
	 */
	public boolean boolRoom = true;
	public boolean boolDevice = true;

	/**
	 * Room id whose device replies RecqueryDevice accepts. Header room ids are read as 0..255, so
	 * the default -1 matches no frame.
	 */
	public int nowRoom = -1;
	/**
	 * Rows of {roomId, doneFlag}. RecqueryDevice sets column 1 to 1 when that room's final packet
	 * arrives. While this is null, every device reply is dropped.
	 */
	public int[][] roomSize = null;

	/**
	 * Created on the first alarm and reused for all later alarms.
	 */
	private MediaPlayer mMediaPlayer;
	private Vibrator vib;

	private DataUtil dataUtil;
	private Context mContext;

	public DataRecSynchronism(Context context, DataUtil dataUtil) {
		mContext = context;
		this.dataUtil = dataUtil;
		init();
	}

	/**
	 * Registering with WifiLinking is what routes incoming frames into recOpinion. The stored
	 * connection mode is copied into the static DataInfo.netMode so other code can read it without
	 * the database.
	 */
	private void init() {
		database = DatabaseHelper.getInstance(mContext);
		WifiLinking.getInstance(mContext).setRveData(this);
		DataInfo.netMode = database.queryMode();
	}

	/**
	 * Keeps the password in sPsd and clears the stored user before inserting the new pair.
	 */
	public void saveUser(String user, String psd) {
		sPsd = psd;
		database.deleteUser();
		database.InsertUser(user, psd);
	}

	public ArrayList<String> getUser() {
		return database.queryUser();
	}

	/**
	 * 保存连接方式
	 * 
	 * @param iMode
	 *            连接方式
	 */
	public void netMode(int iMode) {
		// Deletes before inserting, like saveUser, so the mode is replaced rather than appended.
		database.deleteMode();
		database.insertMode(iMode);
	}

	/**
	 * 数据分配，分析服务器返回的数据
	 * 
	 * @param in
	 *            数据
	 */
	public void recOpinion(byte[] in) {
		// Byte 4 is the command code. It is matched against DataSynchronism constants and a few
		// literal codes; unknown codes are ignored. A frame shorter than 5 bytes throws
		// ArrayIndexOutOfBoundsException here.
		switch (in[4]) {
		case 4: // 错误代码
			error(in);
			break;
		case DataSynchronism.ADD_LINK: // 联动
			callLinkAge(in);
			break;
		case DataSynchronism.QUERY_SCENE: // 场景
			Scene(in);
			break;
		case DataSynchronism.QUERY_PHONE: // 查询手机号码
			RecqueryPhone(in);
			break;
		case DataSynchronism.TIME: // 查询服务器时间
			QueryTime(in);
			break;
		case DataSynchronism.QUERY_STATE: // 设备状态
			DeviceState(in);
			break;
		case 48: // 查询其他报警
			QuearyOtherCall(in);
			break;
		case DataSynchronism.QUERY_ALARM: // 查询报警
			QuearyCall(in);
			break;
		case 57: // 查询低压报警
			QuearyLowVoltage(in);
			break;
		case DataSynchronism.QUERY_DEVICE: // 查询设备
			RecqueryDevice(in);
			break;
		case DataSynchronism.QUERY_ROOM_STATE: // 查询设备状态
			RecqueryDeviceState(in);
			break;
		case 64: // 查询设备信息
			RecDeviceMessage(in);
			break;
		case DataSynchronism.QUERY_LINK: // 恢复查询探头内容
			recQuerySensor(in);
			break;
		case DataSynchronism.QUERY_ENABLE: // 查询探头撤布防
			recQueryCallEnable(in);
			break;
		case DataSynchronism.INFRARED_ENTER: // 进入学习
			recInfraredStudy(in);
			break;
		case DataSynchronism.INFRARED_LEARN:
			recInfraredCmd(in);
			break;
		case DataSynchronism.QUERY_ROOM: // 内网查询返回所有房间
			RecqueryRoom(in);
			break;
		case DataSynchronism.ADD_TELESWITCH: // 添加遥控开关按键
			addTeleSwitchkey(in);
			break;
		default:
			break;
		}
	}

	private void addTeleSwitchkey(byte[] in) {
		// Only a zero status byte forwards the key index from byte 11.
		if (in[10] == 0) {
			int item = in[11];
			dataUtil.returnADDTeleSwitchKey(item);
		}
	}

	/**
	 * 错误代码
	 * 
	 * @param in
	 */
	public void error(byte[] in) {
		// When byte 3 is 0x50, the code in byte 10 goes to DataUtil.checkError. Any other frame
		// raises a toast only when byte 10 is 1 and is silently ignored otherwise.
		if (in[3] == 0x50) {
			dataUtil.checkError(in[10]);
		} else {
			if (in[10] == 1) {
				Toast toast = Toast.makeText(mContext, "数据同步错误，请检查网络环境重新同步！",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * 联动添加失败数据
	 * 
	 * @param buffer
	 */
	private void callLinkAge(byte[] buffer) {
		if (buffer[10] == 1) {
			Toast.makeText(mContext, "联动动作添加失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 接受学习红外编码
	 * 
	 * @param buffer
	 */
	private void recInfraredCmd(byte[] buffer) {
		if (buffer[10] == 0) {
			String txt = "按键:" + buffer[11] + "成功学习";
			Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
		}
	}

	private void recInfraredStudy(byte[] buffer) {
		// Room id comes from header byte 6 and device id from byte 3, the same offsets
		// recQueryCallEnable and DeviceState use.
		if (buffer[10] == 1) {
			int roomId = buffer[6];
			int deviceId = buffer[3];
			dataUtil.recInfraredStudy(roomId, deviceId);
		}
	}

	/*
	 * 查询探头撤布防
	 */
	private void recQueryCallEnable(byte[] buffer) {
		// There is no status check. Byte 10 is passed on as a signed value, so raw bytes
		// 0x80..0xFF arrive negative.
		int roomId = buffer[6];
		int sensorId = buffer[3];
		int state = buffer[10];
		dataUtil.recSensorEnabled(roomId, sensorId, state);
	}

	/**
	 * 请求探头内容
	 * 
	 * @param in
	 */
	private void recQuerySensor(byte[] in) {
		// A zero in either byte 10 or byte 11 means there is no sensor content. Otherwise the ids
		// are masked to 0..255 and bytes 20 and 21 are passed on as the state pair.
		if (in[10] == 0 || in[11] == 0)
			return;
		int sensorId = (in[12] & 0xff);
		int sensorMessage = in[13] & 0xff;
		int deviceId = (in[16] & 0xff);
		byte[] state = { in[20], in[21] };
		dataUtil.sensorContent(sensorId, sensorMessage, deviceId, state);
	}

	/**
	 * 取房间id组合字符串
	 */
	private String device4roomId(int roomId) {
		// Linear search over DataUtil's room list. It returns "" when no room matches, and callers
		// use that empty result as the unknown-room signal.
		String s = "";
		ArrayList<RoomData> roomList = dataUtil.getAllRoom();
		for (RoomData data : roomList) {
			if (data.getRoomId() == roomId) {
				s = data.getRoomName() + ":";
				break;
			}
		}
		return s;
	}

	/**
	 * 查询低压报警
	 * 
	 * @param in
	 *            收到的数据
	 */
	public void QuearyLowVoltage(byte[] in) {
		// A zero alarm byte means no alert, so nothing is shown or played.
		int alarmState = in[11] & 0xFF;
		if (alarmState != 0) {
			String roomName = device4roomId(in[6] & 0xFF);
			String type = DeviceName(in[10] & 0xFF);
			if (!roomName.equals("")) {

				DialogFactory.toast(mContext, roomName + type + "正在低电压报警");
			} else {

				DialogFactory.toast(mContext, "未知房间:" + type + "正在低电压报警");
			}
			// Sound and a 2000 ms vibration follow the toast, whichever room text was used.
			Player(mContext);
			Vibrate(mContext, 2 * 1000);
		}
	}

	/**
	 * 除了天气以外的其他的报警
	 * 
	 * @param in
	 */
	public void QuearyOtherCall(byte[] in) {
		int alarmState = in[11] & 0xFF;
		if (alarmState != 0) {
			String room = device4roomId(in[6] & 0xFF);
			String deviceType = DeviceName(in[10] & 0xff);
			// Alarms whose device type maps to 天气 are suppressed. For an unknown room the message
			// has no room prefix, because device4roomId returned "".
			if (!deviceType.equals("天气")) {

				DialogFactory.toast(mContext, room + deviceType + "正在报警");
				Player(mContext);
				Vibrate(mContext, 2 * 1000);
			}

		}
	}

	/**
	 * 播放报警声音
	 */
	public void Player(Context context) {
		// MediaPlayer.create returns a prepared player, so only a reused player calls prepare()
		// again. IllegalStateException and IOException are printed and swallowed so that start()
		// is still attempted.
		if (mMediaPlayer == null) {
			mMediaPlayer = MediaPlayer.create(context, R.raw.always);
		} else {
			try {
				mMediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手机显示用于查询报警震动
	 */
	public void Vibrate(Context context, long milliseconds) {
		// Cancels any running vibration first, so a new alarm restarts the buzz instead of
		// overlapping the previous one.
		if (vib != null) {
			// 停止震动
			vib.cancel();
		}
		vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * 查询报警
	 * 
	 * @param in
	 *            收到的数据
	 */
	public void QuearyCall(byte[] in) {

		// A zero device id in byte 14 means there is no alarm record.
		if (in[14] == 0) {
			return;
		}
		int[] dateTime = new int[6];
		int deviceId = (in[14] & 0xFF);
		String deviceName = DeviceName(in[15]);
		String room = dataUtil.deviceInRoom(in[16] & 0xFF);
		// The year is little-endian across bytes 17 and 18. For example, 0x10 and 0x01 give 16 +
		// 256 = 272.
		dateTime[0] = (in[17] & 0xFF) + (in[18] << 8);
		dateTime[1] = in[19];
		dateTime[2] = in[20];
		dateTime[3] = in[21];
		dateTime[4] = in[22];
		dateTime[5] = in[23];
		dataUtil.recCallPoliceMessage(room, deviceId, deviceName, dateTime);
	}

	/**
	 * 查询服务器时间
	 * 
	 * @param in
	 */
	public void QueryTime(byte[] in) {

		int set = in[10];
		// Same little-endian year as QuearyCall. The "00" pattern pads single digits, so month 5
		// prints as "05".
		int year = (in[11] & 0xFF) + (in[12] << 8);
		int month = in[13];
		int day = in[14];
		int hour = in[15];
		int minute = in[16];
		int sec = in[17];
		DecimalFormat decimal = new DecimalFormat("00");

		Toast.makeText(
				mContext,
				"服务器时间:" + year + "-" + decimal.format(month) + "-"
						+ decimal.format(day) + " " + decimal.format(hour)
						+ ":" + decimal.format(minute) + ":"
						+ decimal.format(sec), Toast.LENGTH_SHORT).show();
		dataUtil.returnTime(set);
	}

	/**
	 * 查询场景启动
	 * 
	 * @param in
	 *            收到的数据
	 */
	public void Scene(byte[] in) {
		if (in[10] == 0 || in[11] == 0)
			return;
		// The scene id is taken from the header room byte 6, while the room id comes from byte 13.
		int sceneId = in[6] & 0xff;
		int roomId = in[13] & 0xff;
		int deviceId = in[12] & 0xff;
		byte[] state = { in[16], in[17] };
		dataUtil.sceneContent(sceneId, roomId, deviceId, state);

	}

	/**
	 * 查询设备状态
	 * 
	 * @param in
	 *            收到的数据
	 */
	public void RecqueryDeviceState(byte[] in) {
		if (in[10] == 0)
			return;
		// Byte 12 is the record byte count, and each device takes 4 bytes starting at offset 13:
		// id, type, state high, state low. For example, in[12]=8 gives two records. i=1 reads id
		// in[13] and state in[15],in[16]; i=2 reads id in[17] and state in[19],in[20]. The loop
		// also stops before reading past the array.
		int length = in[12];
		int deviceId;
		byte[] state;
		for (int i = 1; i <= length / 4 && (i * 4) + 10 + 2 < in.length; i++) {
			deviceId = (in[(i * 4) + 10 - 1] & 0xFF);
			state = new byte[] { in[(i * 4) + 10 + 1], in[(i * 4) + 10 + 2] };
			dataUtil.recState(deviceId, state);
		}
	}

	/**
	 * 查询设备状态
	 */
	public void DeviceState(byte[] in) {
		// The same id and state pair goes to three DataUtil receivers in turn: the general state,
		// the door or alarm state, and the remote-switch state.
		int deviceId = in[3] & 0xff;
		byte[] state = { in[10], in[11] };
		dataUtil.recState(deviceId, state);
		// 同步数据配合声光报警
		dataUtil.DoorState(deviceId, state);
		dataUtil.recTeleSwitchState(deviceId, state);
	}

	/**
	 * 查询手机号码
	 * 
	 * @param in
	 *            收到的数据
	 */
	public void RecqueryPhone(byte[] in) {
		int length;
		int j = 0;
		String phoneNumber = "";
		// Byte 12 is the digit count, and the digits are packed two per byte from offset 13; j
		// counts digits consumed. For example, a count of 3 with bytes 0x13 and 0x80 gives "13"
		// and then, on the odd last digit, only the high nibble "8", for "138". A byte such as
		// 0x05 whose hex text is one character is zero-padded to "05".
		if (in[10] != 0) {
			length = in[12];
			for (int i = 0; i < length && i + 13 < in.length; i++) {
				String str = Integer.toHexString(in[i + 13] & 0xff);
				if ((j + 1 < length) && (Integer.parseInt(str) < 10)) {
					phoneNumber = phoneNumber + "0" + str;
				} else if (j + 1 == length) {
					phoneNumber = phoneNumber + Integer.toHexString((in[i + 13] & 0xff) >> 4);
					Log.i("phoneNumber", phoneNumber);
				} else {
					phoneNumber = phoneNumber + str;
				}
				j = j + 2;
				if (j >= length)
					break;
			}
			if (phoneNumber != "")
				dataUtil.recPhone(phoneNumber);
			return;
		} else if (in[10] == 1) {
		}
	}

	/**
	 * 查询房间
	 * 
	 * @param in
	 *            收到的数据
	 */
	public void RecqueryRoom(byte[] in) {

		int roomId;
		String roomName;

		// A nonzero byte 10 carries a room whose name is the 12 bytes from offset 11, decoded with
		// the platform charset and trimmed. A zero byte 10 ends room sync without inserting
		// anything.
		if (in[10] != 0) {
			roomId = (in[6] & 0xFF);
			byte[] name = new byte[12];
			for (int i = 0; i < 12; i++)
				name[i] = in[11 + i];
			roomName = new String(name).trim();
			database.InsertRoom(roomId, roomName);

			// Room sync is treated as finished when bytes 10 and 11 are equal.
			if (in[10] == in[11]) {
				boolRoom = false;
			}
		} else {
			boolRoom = false;
		}
	}

	/**
	 * 查询设备
	 * 
	 * @param in
	 *            收到的数据
	 */
	public void RecqueryDevice(byte[] in) {

		int roomId;
		String room;

		String type;
		int i;

		int packetCount; // 服务器所有的包

		int packetNumber; // 服务器当前包序号

		int deviceId;
		byte[] bt = new byte[2];
		int length;

		roomId = (in[6] & 0xFF);
		if (roomSize == null)
			return;
		// Replies for rooms other than nowRoom are ignored entirely, so the caller must step
		// nowRoom through the rooms one at a time.
		if (nowRoom == roomId) {

			if (in[10] != 0) {
				// Header room byte 0xFE, read signed as -2, is stored under the room label 待定
				// instead of a name from DataUtil.
				if (in[6] == -2) {
					room = "待定";
				} else {
					room = dataUtil.deviceInRoom(roomId);
				}

				packetCount = in[10];
				packetNumber = in[11];
				length = in[12];
				// Uses the same 4-byte record layout as RecqueryDeviceState, but also reads the
				// type byte at i*4+10 and stores each device with its room.
				for (i = 1; i <= length / 4 && (i * 4) + 10 + 2 < in.length; i++) {
					deviceId = (in[(i * 4) + 10 - 1] & 0xFF);
					type = DeviceName(in[(i * 4) + 10]);
					// 每个设备占 4 字节
					bt = new byte[] { in[(i * 4) + 10 + 1],
							in[(i * 4) + 10 + 2] };
					database.RecInsertDeviceState(deviceId, roomId, room, type,
							bt);

				}

				// Byte 10 is the packet count and byte 11 the current packet number. Only the
				// final packet marks the room done and clears boolDevice, which is one flag shared
				// by all rooms.
				if (packetCount == packetNumber) {

					for (i = 0; i < roomSize.length; i++) {
						if (roomId == roomSize[i][0]) {
							roomSize[i][1] = 1;
						}
					}
					boolDevice = false;
				}
			} else {
				// An empty reply finishes the room immediately, so rooms without devices do not
				// stall sync.
				for (i = 0; i < roomSize.length; i++) {
					if (roomId == roomSize[i][0]) {
						roomSize[i][1] = 1;
					}
				}
				boolDevice = false;
			}

		}

	}

	/*
	 * 设备详情
	 */
	public void RecDeviceMessage(byte[] in) {
		byte[] shortAddress;
		// Layout: type id at byte 10, an 8-byte MAC at bytes 11..18, and the short address at
		// bytes 19..20.
		shortAddress = new byte[] { in[19], in[20] };
		int typeId = in[10];
		String deviceType = DeviceName(typeId);
		byte[] mac = new byte[8];
		for (int i = 0; i < 8; i++) {
			mac[i] = in[i + 11];
		}
		dataUtil.recDeviceMsg(deviceType, mac, shortAddress);
	}

	/**
	 * 接收图片
	 * 
	 * @param image
	 */
	public void getImage(byte[] image) {
		dataUtil.changeImage(image);
	}

	/**
	 * 设备取名字
	 * 
	 * @param id
	 *            设备类型id
	 * @return 设备类型名称，未知类型返回空字符串
	 */
	public String DeviceName(int id) {

		// Unknown ids map to "". Some callers pass an unmasked signed byte, so a raw value above
		// 0x7F is looked up as a negative id.
		if (DataInfo.DEVICE_TYPE.get(id) == null) {
			return "";
		}
		return DataInfo.DEVICE_TYPE.get(id);
	}

	/**
	 * 得到房间
	 * 
	 * @return
	 */
	public ArrayList<RoomData> getAllRoom() {
		return database.QueryRoom();
	}

	/**
	 * 得到所有设备
	 * 
	 * @return
	 */
	public ArrayList<DeviceData> getAllDevice() {
		return database.QueryDevice();
	}

	/**
	 * 删除所有数据
	 */
	public void deleteData() {
		database.AllDelete();
	}

	public void insertMonitoring(String describe, String address, String user,
			String pwd) {
		database.InsertMonitoring(describe, address, user, pwd);
	}

	public ArrayList<MonitoringInfo> queryMonitoring() {
		return database.queryMonitoring();
	}

	public void deleteVideo(String describe) {
		database.deleteVideo(describe);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object.
	 * Message 0 shows a disconnect toast, and any other code is ignored.
	 */
	public Handler m_wifiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DialogFactory.toast(mContext, "与服务器断开!");
				break;
			}
		}
	};

}
