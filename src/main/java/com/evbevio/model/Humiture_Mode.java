/*
 * Models a humiture device over DeviceData; the constructors set no command byte, and
 * getDeviceImage looks at both state bytes to choose a temp drawable.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Humiture_Mode  extends DeviceData{

	public Humiture_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
	}
	public Humiture_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
	}	
	public Humiture_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		deviceImage = R.drawable.temp_open;
		// Closed only when both bytes are zero; state[0] = 0x05 with state[1] = 0x00 fails this
		// test and, matching neither branch below, keeps temp_open.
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
