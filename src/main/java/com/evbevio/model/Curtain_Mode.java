/*
 * Models a curtain device over DeviceData; the constructors only add command byte 0x27, and
 * getDeviceImage turns state[1] into a drawable id.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Curtain_Mode extends DeviceData{

	public Curtain_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
		super.setCmd((byte)0x27);
	}
	public Curtain_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
		super.setCmd((byte)0x27);
	}	
	public Curtain_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
		super.setCmd((byte)0x27);
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		// Open is the fallback, so an unmatched value such as 0x05 shows curtain_open rather than
		// closed.
		deviceImage = R.drawable.curtain_open;
		if(this.state[1] == (byte)0x00)
		{
			deviceImage =  R.drawable.curtain_close;
		}
		else if(this.state[1] ==(byte) 0x01)
		{
			deviceImage = R.drawable.curtain_open;
		}
		else if(this.state[1] == (byte)0xE8)
		{
			deviceImage = R.drawable.curtain_null;
		}
		return deviceImage;
	}
}
