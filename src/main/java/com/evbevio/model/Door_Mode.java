/*
 * Models a door device over DeviceData with command byte 0x25; unlike the socket, curtain and
 * dimmer classes, its image depends on state[0] rather than state[1].
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Door_Mode extends DeviceData{

	public Door_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
		super.setCmd((byte)0x25);
	}
	public Door_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
		super.setCmd((byte)0x25);
	}	
	public Door_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
		super.setCmd((byte)0x25);
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		// Closed doubles as the fallback: 0x00 and any unmatched byte both return door_close, 0x01
		// gives door_open and 0xE8 gives door_null.
		deviceImage = R.drawable.door_close;
		if(this.state[0] == (byte)0x00)
		{
			deviceImage =  R.drawable.door_close;
		}
		else
		{
			
			if(this.state[0] ==(byte) 0xE8)
			{
				deviceImage =   R.drawable.door_null;
			}
			else if(this.state[0] == (byte)0x01)
			{
				deviceImage =  R.drawable.door_open;
			}
		}
		return deviceImage;
	}
}
