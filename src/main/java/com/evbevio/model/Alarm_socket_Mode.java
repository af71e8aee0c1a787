/*
 * Models an alarm socket over DeviceData: every constructor hands the identity fields to the
 * superclass, sets command byte 0x28 and stores 0x01 in state[0], and getDeviceImage maps state[1]
 * to a drawable.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Alarm_socket_Mode extends DeviceData{

	public Alarm_socket_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
		super.setCmd((byte)0x28);
		this.state[0] = (byte)0x01;
	}
	public Alarm_socket_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
		super.setCmd((byte)0x28);
		this.state[0] = (byte)0x01;
	}	
	public Alarm_socket_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
		super.setCmd((byte)0x28);
		// Writes through the parameter, so the array passed in by the caller is the one changed
		// here.
		state[0] = (byte)0x01;
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		deviceImage = R.drawable.alarm_socket_close;
		if(this.state[1] == (byte)0x00)
		{
			deviceImage = R.drawable.alarm_socket_close;
		}
		else
		{
			if(this.state[1] ==(byte) 0xE8)
			{
				deviceImage = R.drawable.alarm_socket_null;
			}
			else if(this.state[1] == (byte)0x01)
			{
				deviceImage = R.drawable.alarm_socket_open;
			}
		}
		// Any state[1] other than 0x00, 0x01 or 0xE8 keeps the alarm_socket_close default.
		return deviceImage;
	}
}
