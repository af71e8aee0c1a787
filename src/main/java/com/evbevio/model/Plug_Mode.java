/*
 * Models a plug over DeviceData: each constructor sets command byte 0x28 and writes 0x01 into the
 * first state byte, while getDeviceImage reads only the second.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Plug_Mode extends DeviceData{

	public Plug_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
		super.setCmd((byte)0x28);
		this.state[0] = (byte)0x01;
	}
	public Plug_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
		super.setCmd((byte)0x28);
		this.state[0] = (byte)0x01;
	}	
	public Plug_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
		super.setCmd((byte)0x28);
		// Assigns into the state parameter, so the array the caller supplied is modified.
		state[0] = (byte)0x01;
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		// Unmatched values such as 0x10 keep plug_close.
		deviceImage = R.drawable.plug_close;
		if(this.state[1] == (byte)0x00)
		{
			deviceImage = R.drawable.plug_close;
		}
		else
		{
			if(this.state[1] ==(byte) 0xE8)
			{
				deviceImage = R.drawable.plug_null;
			}
			else if(this.state[1] == (byte)0x01)
			{
				deviceImage = R.drawable.plug_open;
			}
		}
		return deviceImage;
	}
}
