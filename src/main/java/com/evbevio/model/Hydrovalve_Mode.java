/*
 * Models a hydrovalve over DeviceData; each constructor sets command byte 0x2E, and getDeviceImage
 * turns state[0] into one of three hydrovalve drawables.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Hydrovalve_Mode extends DeviceData{

	public Hydrovalve_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
		super.setCmd((byte)0x2E);
	}
	
	public Hydrovalve_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
		super.setCmd((byte)0x2E);
	}	
	public Hydrovalve_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
		super.setCmd((byte)0x2E);
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		// hydrovalve_close serves both 0x00 and every unmatched value, so only 0x01 and 0xE8
		// change the image.
		deviceImage = R.drawable.hydrovalve_close;
		if(this.state[0] == (byte)0x00)
		{
			deviceImage =  R.drawable.hydrovalve_close;
		}
		else
		{
			// The (byte) cast turns 0xE8 into -24 so the signed comparison can succeed.
			if(this.state[0] ==(byte) 0xE8)
			{
				deviceImage =   R.drawable.hydrovalve_null;
			}
			else if(this.state[0] == (byte)0x01)
			{
				deviceImage =  R.drawable.hydrovalve_open;
			}
		}
		return deviceImage;
	}
}
