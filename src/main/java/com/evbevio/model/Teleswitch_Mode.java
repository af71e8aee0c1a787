/*
 * Models a teleswitch over DeviceData with command byte 0x20 and reuses the light drawables,
 * picking one from state[1] in getDeviceImage.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Teleswitch_Mode extends DeviceData{

	public Teleswitch_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
		super.setCmd((byte)0x20);
	}
	
	public Teleswitch_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
		super.setCmd((byte)0x20);
	}
	public Teleswitch_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
		super.setCmd((byte)0x20);
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		// Defaults to light_on: 0x00 gives light_close, 0xE8 gives light_null, and 0x01 or any
		// other byte gives light_on.
		deviceImage = R.drawable.light_on;
		if(this.state[1] == (byte)0x00)
		{
			deviceImage =  R.drawable.light_close;
		}
		else
		{
			
			// The cast is required since 0xE8 as an int is 232, outside byte range.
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
