/*
 * Models a light over DeviceData with command byte 0x20; it offers only the two shorter
 * constructors, and getDeviceImage maps state[1] to a light drawable.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Light_Mode extends DeviceData{

	public Light_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
		super.setCmd((byte)0x20);
	}
	
	public Light_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
		super.setCmd((byte)0x20);
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		// light_on is the fallback, so an unlisted byte like 0x7F shows as on.
		deviceImage = R.drawable.light_on;
		if(this.state[1] == (byte)0x00)
		{
			deviceImage =  R.drawable.light_close;
		}
		else
		{
			if(this.state[1] ==(byte) 0xE8)
			{
				deviceImage =   R.drawable.light_null;
			}
			else if(this.state[1] == (byte)0x01)
			{
				deviceImage =  R.drawable.light_on;
			}
		}
		return deviceImage;
	}
}
