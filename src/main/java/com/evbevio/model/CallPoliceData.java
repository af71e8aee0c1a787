package com.evbevio.model;

/**
 * An alarm record. getRoomId gives the room name that the record was built with.
 */
public class CallPoliceData {

	private int deviceId;
	private String deviceName;
	private String roomId;
	private String time1;
	private String time2;

	public CallPoliceData(int deviceId, String deviceName, String roomName, String date, String time) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.roomId = roomName;
		this.time1 = date;
		this.time2 = time;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getTime1() {
		return time1;
	}

	public String getTime2() {
		return time2;
	}
}
