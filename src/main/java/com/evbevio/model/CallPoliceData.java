/*
 * Holds one alarm event as fixed values: the device's id and type name, its room, and the date and
 * time as given text, read only through the getters.
 */
package com.evbevio.model;

/**
 * An alarm record.
 */
public class CallPoliceData {

	private int deviceId;
	private String deviceName;
	private String roomName;
	private String date;
	private String time;

	public CallPoliceData(int deviceId, String deviceName, String roomName, String date, String time) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.roomName = roomName;
		this.date = date;
		this.time = time;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}
}
