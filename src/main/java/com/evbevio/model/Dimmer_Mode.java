/*
 * Models a dimmer over DeviceData with command byte 0x24; getDeviceImage picks a drawable from
 * state[1] alone.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Dimmer_Mode  extends DeviceData{

	public Dimmer_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
		super.setCmd((byte)0x24);
	}
	public Dimmer_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
		super.setCmd((byte)0x24);
	}	
	public Dimmer_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
		super.setCmd((byte)0x24);
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		// Needs state to hold at least two bytes, or reading state[1] throws
		// ArrayIndexOutOfBoundsException.
		deviceImage = R.drawable.dimming_close;
		if(this.state[1] == (byte)0x00)
		{
			deviceImage =  R.drawable.dimming_close;
		}
		else
		{
			
			if(this.state[1] ==(byte) 0xE8)
			{
				deviceImage =   R.drawable.dimming_null;
			}
			else if(this.state[1] == (byte)0x01)
			{
				deviceImage =  R.drawable.dimming_open;
			}
		}
		// Values other than 0x00, 0x01 and 0xE8, for example 0x32, leave dimming_close in place.
		return deviceImage;
	}
}
