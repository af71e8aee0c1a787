/*
 * Models a window over DeviceData with command byte 0x26; getDeviceImage maps state[1] to
 * window_close, window_open or window_null.
 */
package com.evbevio.model;

import com.evbevio.evbevio_advanced.R;

public class Window_Mode extends DeviceData{

	public Window_Mode(int deviceId, int roomId, String deviceName) {
		super(deviceId, roomId, deviceName);
		super.setCmd((byte)0x26);
	}
	public Window_Mode(int deviceId, int roomId, String deviceName, String roomName) {
		super(deviceId, roomId, deviceName, roomName);
		super.setCmd((byte)0x26);
	}	
	public Window_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
		super.setCmd((byte)0x26);
	}
	
	/**
	 * Overrides the DeviceData image lookup, so callers holding a DeviceData reference get this
	 * mapping.
	 */
	@Override
	public int getDeviceImage() {
		int deviceImage;
		// window_null is the fallback, so any byte other than 0x00 or 0x01, not just 0xE8, shows
		// as null.
		deviceImage =  R.drawable.window_null;
		if(this.state[1] == (byte)0x00)
		{
			deviceImage = R.drawable.window_close;
		}
		else if(this.state[1] == (byte)0x01)
		{
			deviceImage = R.drawable.window_open;
		}
		else if(this.state[1] == (byte)0xE8)
		{
			deviceImage = R.drawable.window_null;
		}
		return deviceImage;
	}

}
