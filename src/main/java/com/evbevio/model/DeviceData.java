/*
 * Base model for every gateway device: identity, room, type name and raw state bytes.
 * getDeviceImage returns a generic icon here, and typed subclasses such as Sensor_Mode replace it
 * by reading state.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

/**
 * A device of the gateway. deviceName is its type name (DataInfo.DEVICE_TYPE); state is two bytes,
 * 0xE8 0xE8 when unknown or offline.
 */
public class DeviceData implements Cloneable {

	private int deviceId;
	private int roomId;
	private String deviceName;
	private String roomName;
	private byte cmd;
	protected byte[] state = new byte[]{(byte) 0xE8, (byte) 0xE8};

	public DeviceData(int deviceId, int roomId, String deviceName) {
		this.deviceId = deviceId;
		this.roomId = roomId;
		this.deviceName = deviceName;
	}

	public DeviceData(int deviceId, int roomId, String deviceName, String roomName) {
		this(deviceId, roomId, deviceName);
		this.roomName = roomName;
	}

	public DeviceData(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		this(deviceId, roomId, deviceName, roomName);
		// Keeps the caller's array itself, so later writes to it show here; clone gives an
		// independent copy.
		this.state = state;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public byte[] getState() {
		// Returns the live array; writing into it changes this device's state.
		return state;
	}

	public void setState(byte[] state) {
		this.state = state;
	}

	public byte getCmd() {
		return cmd;
	}

	public void setCmd(byte cmd) {
		this.cmd = cmd;
	}

	/** A copy of its own, state included, of the same model class. */
	@Override
	public DeviceData clone() {
		try {
			DeviceData copy = (DeviceData) super.clone();
			// super.clone copies fields shallowly, so state is cloned separately to keep the
			// copy's bytes apart from these.
			copy.state = state.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public int getDeviceImage() {
		return R.drawable.icon;
	}
}
