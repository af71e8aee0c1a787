/*
 * Models an infrared device over DeviceData with command byte 0x3E; getDeviceImage checks state[0]
 * to choose between two drawables.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Infrared_Mode extends DeviceData{

	public Infrared_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
		super.setCmd((byte)0x3E);
	}
	public Infrared_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
		super.setCmd((byte)0x3E);
	}	
	public Infrared_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
		super.setCmd((byte)0x3E);
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		deviceImage = R.drawable.infrared;
		// 0x00, 0x01 and any unmatched byte all yield infrared; only 0xE8 switches to
		// infrared_null, so this method shows no on/off difference.
		if(this.state[0] == (byte)0x00)
		{
			deviceImage =  R.drawable.infrared;
		}
		else
		{
			if(this.state[0] ==(byte) 0xE8)
			{
				deviceImage =   R.drawable.infrared_null;
			}
			else if(this.state[0] == (byte)0x01)
			{
				deviceImage =  R.drawable.infrared;
			}
		}
		return deviceImage;
	}
}
