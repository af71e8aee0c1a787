/*
 * Models a gas device over DeviceData with command byte 0x2E; getDeviceImage maps state[0] to
 * gas_close, gas_open or gas_null.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Gas_Mode extends DeviceData{

	
	public Gas_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
		super.setCmd((byte)0x2E);
	}
	public Gas_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
		super.setCmd((byte)0x2E);
	}	
	public Gas_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
		super.setCmd((byte)0x2E);
	}
	
	public int getDeviceImage()
	{
		int deviceImage;
		// The default covers every byte besides 0x01 and 0xE8, so 0x02 renders like 0x00 as
		// gas_close.
		deviceImage = R.drawable.gas_close;
		if(this.state[0] == (byte)0x00)
		{
			deviceImage =  R.drawable.gas_close;
		}
		else
		{
			if(this.state[0] ==(byte) 0xE8)
			{
				deviceImage =   R.drawable.gas_null;
			}
			else if(this.state[0] == (byte)0x01)
			{
				deviceImage =  R.drawable.gas_open;
			}
		}
		// Returns a resource id, not a drawable object.
		return deviceImage;
	}
}
