/*
 * Models an exhaust device over DeviceData; the constructors set command byte 0x48, and
 * getDeviceImage reads state[0] to choose among three drawables.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Exhaust_Mode extends DeviceData{

	public Exhaust_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
		super.setCmd((byte)0x48);
	}
	public Exhaust_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
		super.setCmd((byte)0x48);
	}	
	public Exhaust_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
		super.setCmd((byte)0x48);
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		deviceImage = R.drawable.exhaust_close;
		if(this.state[0] == (byte)0x00)
		{
			deviceImage =  R.drawable.exhaust_close;
		}
		else
		{
			// Compared as bytes, 0xE8 is -24 after the cast; without it the int 232 would never
			// match.
			if(this.state[0] ==(byte) 0xE8)
			{
				deviceImage =   R.drawable.exhaust_null;
			}
			else if(this.state[0] == (byte)0x01)
			{
				deviceImage =  R.drawable.exhaust_open;
			}
		}
		// Reaches here with exhaust_close for 0x00 and for any value not listed.
		return deviceImage;
	}
}
