/*
 * Models a temperature device over DeviceData; no command byte is set, and getDeviceImage combines
 * both state bytes to pick a temp drawable.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Temp_Mode  extends DeviceData{

	public Temp_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
	}
	public Temp_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
	}	
	public Temp_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		deviceImage = R.drawable.temp_open;
		// Both bytes must be zero for temp_close; state[0] = 0x00 with state[1] = 0xE8 gives
		// temp_null instead.
		if(this.state[1] == (byte)0x00 && this.state[0] == (byte)0x00)
		{
			deviceImage =  R.drawable.temp_close;
		}
		else
		{
			
			if(this.state[1] ==(byte) 0xE8)
			{
				deviceImage =   R.drawable.temp_null;
			}
			else if(this.state[1] == (byte)0x01)
			{
				deviceImage =  R.drawable.temp_open;
			}
		}
		return deviceImage;
	}
}
