/*
 * Builds command packets for the gateway and hands each to the WifiLinking singleton. Every public
 * method ends in snd, which lays out a frame with a fixed header (two marker bytes, a length,
 * device id, command, room id) and the payload from offset 10. The int-varargs snd, text, room,
 * phone and keyBits only prepare payload bytes. openPipe, chooseNet and exit pass straight through
 * to the same link.
 */
package com.evbevio.util;

import android.content.Context;

import com.evbevio.data.DataInfo;
import com.evbevio.model.DeviceData;
import com.evbevio.model.MonitoringInfo;
import com.evbevio.socket.TestSocket;
import com.evbevio.socket.WifiLinking;

import java.io.ByteArrayOutputStream;

/**
 * 组装发往网关的数据包
 */
public class DataSynchronism {

	// 查询：与期望的应答同字节
	public static final int QUERY_ROOM = 2;
	public static final int QUERY_SCENE = 19;
	public static final int QUERY_LINK = 22;
	public static final int QUERY_PHONE = 25;
	public static final int TIME = 29; // 10: 0查询 1网络校时 2手动对时
	public static final int QUERY_STATE = 33;
	public static final int QUERY_ENABLE = 52;
	public static final int QUERY_ALARM = 54;
	public static final int INFRARED_ENTER = 59;
	public static final int INFRARED_LEARN = 61;
	public static final int QUERY_DEVICE = 65;
	public static final int QUERY_ROOM_STATE = 66;
	public static final int ADD_LINK = 20;
	public static final int ADD_TELESWITCH = 91;
	// 无应答可循，自定
	public static final int ADD_ROOM = 1;
	public static final int UPDATE_ROOM = 3;
	public static final int DELETE_ROOM = 5;
	public static final int ADD_DEVICE = 7;
	public static final int UPDATE_DEVICE = 8;
	public static final int DELETE_DEVICE = 9;
	public static final int RUN_SCENE = 16;
	public static final int DELETE_SCENE = 17;
	public static final int ADD_SCENE = 18;
	public static final int DELETE_LINK = 21;
	public static final int ADD_PHONE = 23;
	public static final int DELETE_PHONE = 24;
	public static final int ROOM_LIGHT = 35;
	public static final int SET_ENABLE = 51;
	public static final int DELETE_ALARM = 55;
	public static final int INFRARED_QUIT = 60;
	public static final int DELETE_TELESWITCH = 92;
	/**
	 * Written in hex but used in the same command byte: 0x51 is 81, 0x52 is 82 and 0x70 is 112,
	 * none shared with the decimal commands above.
	 */
	public static final int SET_PWD = 0x51;
	public static final int SET_MAIL = 0x52;
	public static final int VIDEO = 0x70;

	/**
	 * Obtained once in the constructor; every packet this class builds goes through it.
	 */
	private WifiLinking link;

	public DataSynchronism(Context context) {
		link = WifiLinking.getInstance(context);
	}

	// 登录后在登录留下的连接上开始接收
	public void openPipe() {
		// The flag is true only when DataInfo.netMode is not 2 and the TestSocket singleton
		// reports a connection.
		link.start(DataInfo.netMode != 2 && TestSocket.getIntance().isConnected());
	}

	public boolean chooseNet() {
		return link.isLan();
	}

	public void exit() {
		link.exit();
	}

	/**
	 * 组包发送：3设备id 4命令 6房间id，数据从10起
	 */
	private void snd(int cmd, int deviceId, int roomId, byte[] data) {
		// Frames are never shorter than 24 bytes, and bytes not written stay zero: a 3-byte
		// payload gives a 24-byte frame, a 20-byte payload a 30-byte one.
		byte[] b = new byte[Math.max(24, 10 + data.length)];
		b[0] = (byte) 0xFF;
		b[1] = (byte) 0xFE;
		// The length counts every byte after the first three: 21 for a 24-byte frame.
		b[2] = (byte) (b.length - 3);
		b[3] = (byte) deviceId;
		b[4] = (byte) cmd;
		// Bytes 5 and 7 to 9 are never written and go out as zero.
		b[6] = (byte) roomId;
		System.arraycopy(data, 0, b, 10, data.length);
		link.write(b);
	}

	/**
	 * The cast keeps each int's low byte, so 300 is sent as 44 and -1 as 0xFF. With no ints the
	 * payload is empty and the frame is the bare 24-byte header.
	 */
	private void snd(int cmd, int deviceId, int roomId, int... data) {
		byte[] b = new byte[data.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) data[i];
		snd(cmd, deviceId, roomId, b);
	}

	// 每段字符串前加长度字节
	private static byte[] text(String... s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String t : s) {
			// getBytes uses the platform's default charset (UTF-8 on Android), so the prefix
			// counts encoded bytes, not characters.
			byte[] b = t.getBytes();
			out.write(b.length);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	// 房间名在11起，最多12字节
	private void room(int cmd, int roomId, String name) {
		byte[] n = name.getBytes();
		byte[] d = new byte[13];
		// Names over 12 encoded bytes are cut to 12; shorter ones leave the rest of the 12 bytes
		// zero. The count lands at offset 10.
		d[0] = (byte) Math.min(n.length, 12);
		System.arraycopy(n, 0, d, 1, d[0]);
		snd(cmd, 0, roomId, d);
	}

	// 号码：12位数，13起每字节两位(BCD)
	private void phone(int cmd, String number) {
		int n = number.length();
		// Two digits per byte, rounded up: 11 digits need 6 bytes. d[0] and d[1] stay zero so the
		// digit count lands at offset 12.
		byte[] d = new byte[3 + (n + 1) / 2];
		d[2] = (byte) n;
		for (int i = 0; i < n; i++)
			d[3 + i / 2] |= (number.charAt(i) - '0') << (i % 2 == 0 ? 4 : 0);
		snd(cmd, 0, 0, d);
	}

	// 红外按键1..16在两状态字节中的位
	private static int[] keyBits(int key) {
		// Keys 1..8 set a bit of the first byte and keys 9..16 a bit of the second: key 3 gives
		// {4, 0}, key 10 gives {0, 2}.
		return key <= 8 ? new int[] { 1 << (key - 1), 0 } : new int[] { 0, 1 << (key - 9) };
	}

	public void ControlDevice(int cmd, int roomId, int deviceId, byte[] state) {
		// Takes room before device, the reverse of snd's order; the state bytes go out unchanged
		// from offset 10.
		snd(cmd, deviceId, roomId, state);
	}

	public void controlInfrared(DeviceData deviceData, int key) {
		// The command comes from the device itself, and the key number is sent twice, at offsets
		// 10 and 11.
		snd(deviceData.getCmd(), deviceData.getDeviceId(), deviceData.getRoomId(), key, key);
	}

	public void setRoomLight(int roomId, int bool) {
		// The on/off value is likewise sent twice, at offsets 10 and 11, with device id 0.
		snd(ROOM_LIGHT, 0, roomId, bool, bool);
	}

	public void obtainRoomState(int roomId) {
		// No payload: a 24-byte frame with only the command and room id set.
		snd(QUERY_ROOM_STATE, 0, roomId);
	}

	public void queryRoomList() {
		snd(QUERY_ROOM, 0, 0);
	}

	public void addRoomMsg(int roomId, String roomName) {
		room(ADD_ROOM, roomId, roomName);
	}

	public void updateRoomMsg(int roomId, String roomName) {
		room(UPDATE_ROOM, roomId, roomName);
	}

	public void deleteRoomMsg(int roomId) {
		snd(DELETE_ROOM, 0, roomId);
	}

	public void queryDeviceList(int roomId) {
		snd(QUERY_DEVICE, 0, roomId);
	}

	// 10类型号 11..18 MAC 19..20短地址，同设备信息(64)
	public void addDeviceMsg(int roomId, int deviceId, String type, byte[] mac, byte[] shortAddress) {
		byte[] d = new byte[11];
		// typeId turns the type name into its number; mac needs at least 8 bytes and shortAddress
		// 2, or arraycopy throws.
		d[0] = (byte) DataInfo.typeId(type);
		System.arraycopy(mac, 0, d, 1, 8);
		System.arraycopy(shortAddress, 0, d, 9, 2);
		snd(ADD_DEVICE, deviceId, roomId, d);
	}

	public void updateDeviceMsg(int roomId, int deviceId) {
		// Carries only the ids and no payload.
		snd(UPDATE_DEVICE, deviceId, roomId);
	}

	public void deleteDeviceMsg(int roomId, int deviceId) {
		snd(DELETE_DEVICE, deviceId, roomId);
	}

	public void sndSceneMode(int sceneId) {
		// The scene id travels in the room-id byte, as in sceneMode and delete4Scene.
		snd(RUN_SCENE, 0, sceneId);
	}

	public void sceneMode(int sceneId) {
		snd(QUERY_SCENE, 0, sceneId);
	}

	public void delete4Scene(int sceneId) {
		snd(DELETE_SCENE, 0, sceneId);
	}

	// 同场景应答(19)：6场景 12设备 13房间 14命令 15红外键 16..17状态
	private void sceneItem(int sceneId, DeviceData d, int key, int s0, int s1) {
		// The device id appears twice, in header byte 3 and at offset 12; the two zeros fill
		// offsets 10 and 11. Eight payload bytes keep the frame at 24.
		snd(ADD_SCENE, d.getDeviceId(), sceneId, 0, 0, d.getDeviceId(), d.getRoomId(), d.getCmd(), key, s0, s1);
	}

	public void addSceneDevice(int sceneId, DeviceData deviceData) {
		byte[] s = deviceData.getState();
		// Non-infrared devices send their current two state bytes, with key 0.
		sceneItem(sceneId, deviceData, 0, s[0], s[1]);
	}

	public void addSceneInfrared(int sceneId, DeviceData deviceData, int key) {
		int[] s = keyBits(key);
		// Infrared entries send the key both as its number and as its bit in the state bytes.
		sceneItem(sceneId, deviceData, key, s[0], s[1]);
	}

	public void querySensorlink(int sensorId, int message) {
		// The sensor id goes in header byte 3 and at offset 12 and the message at 13; the query
		// sends room 0, deletion the caller's room.
		snd(QUERY_LINK, sensorId, 0, 0, 0, sensorId, message);
	}

	public void deleteCallLinkDevice(int roomId, int sensorId, int message) {
		snd(DELETE_LINK, sensorId, roomId, 0, 0, sensorId, message);
	}

	// 同联动应答(22)：12探头 13类别 16设备 17房间 18命令 19红外键 20..21状态
	private void linkItem(int roomId, int sensorId, int message, DeviceData d, int key, int s0, int s1) {
		// Twelve payload bytes fill offsets 10 to 21, so the frame stays 24 bytes; offsets 14 and
		// 15 are zero padding.
		snd(ADD_LINK, sensorId, roomId, 0, 0, sensorId, message, 0, 0, d.getDeviceId(), d.getRoomId(), d.getCmd(), key, s0, s1);
	}

	public void sndAlarmlink(int roomId, int sensorId, int message, DeviceData deviceData) {
		byte[] s = deviceData.getState();
		linkItem(roomId, sensorId, message, deviceData, 0, s[0], s[1]);
	}

	public void sndAlarmlinkInfrared(int roomId, int sensorId, int message, DeviceData deviceData, int key) {
		int[] s = keyBits(key);
		linkItem(roomId, sensorId, message, deviceData, key, s[0], s[1]);
	}

	public void sndSensorEnabled(DeviceData deviceData, int enabled) {
		// The enabled value is the single payload byte at offset 10.
		snd(SET_ENABLE, deviceData.getDeviceId(), deviceData.getRoomId(), enabled);
	}

	public void querySensorEnable(DeviceData deviceData) {
		snd(QUERY_ENABLE, deviceData.getDeviceId(), deviceData.getRoomId());
	}

	public void sndCallPolice() {
		snd(QUERY_ALARM, 0, 0);
	}

	public void deleteCall() {
		snd(DELETE_ALARM, 0, 0);
	}

	public void obtainPhone() {
		snd(QUERY_PHONE, 0, 0);
	}

	public void addPhone(String number) {
		phone(ADD_PHONE, number);
	}

	public void delete4Phone(String number) {
		phone(DELETE_PHONE, number);
	}

	public void queryTime() {
		// Offset 10 picks the time operation; queryTime and setNetTime send only that byte.
		snd(TIME, 0, 0, 0);
	}

	public void setNetTime() {
		snd(TIME, 0, 0, 1);
	}

	public void handTime(int year, int month, int day, int hour, int minute, int sec) {
		// The year takes two bytes, low byte first, at offsets 11 and 12; month, day, hour, minute
		// and second follow at 13 to 17, one byte each.
		snd(TIME, 0, 0, 2, year, year >> 8, month, day, hour, minute, sec);
	}

	public void setPwd(String pwd) {
		// The payload is one length byte followed by the encoded text.
		snd(SET_PWD, 0, 0, text(pwd));
	}

	public void setMail(String mail) {
		snd(SET_MAIL, 0, 0, text(mail));
	}

	public void sndInfraredStudy(int roomId, int deviceId) {
		snd(INFRARED_ENTER, deviceId, roomId);
	}

	public void studyInfrared(int roomId, int deviceId, int key) {
		// The number of the key to learn goes at offset 10.
		snd(INFRARED_LEARN, deviceId, roomId, key);
	}

	public void quitInfrared(int roomId, int deviceId) {
		snd(INFRARED_QUIT, deviceId, roomId);
	}

	// 10: 遥控开关按键 11开关id 12开关房间 13开关路数(state[0])
	public void addTeleswitch(DeviceData teleswitch, DeviceData remote, int key) {
		// The header names the remote's id and room; the payload names the switch to bind and
		// which of its keys, taken from its state[0] (the key number, for an entry built by
		// addKeys).
		snd(ADD_TELESWITCH, remote.getDeviceId(), remote.getRoomId(), key, teleswitch.getDeviceId(), teleswitch.getRoomId(), teleswitch.getState()[0]);
	}

	public void deleteTeleSwitch(DeviceData deviceData) {
		snd(DELETE_TELESWITCH, deviceData.getDeviceId(), deviceData.getRoomId());
	}

	public void queryTeleSwitch(DeviceData deviceData) {
		snd(QUERY_STATE, deviceData.getDeviceId(), deviceData.getRoomId());
	}

	// 远程取摄像头画面：地址、用户、密码各带长度字节
	public void obtainVideo(MonitoringInfo info) {
		// Three length-prefixed strings in this order: address, user name, password.
		snd(VIDEO, 0, 0, text(info.getAddress(), info.getUserName(), info.getPassWord()));
	}
}
