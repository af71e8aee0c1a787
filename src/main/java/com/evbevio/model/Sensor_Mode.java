/*
 * Chooses a sensor's picture with two lookups: the type name picks a row of IMAGES through
 * DataInfo.typeId, and the first state byte picks the column.
 */
package com.evbevio.model;

import com.evbevio.data.DataInfo;
import com.evbevio.evbevio_advanced.R;

/**
 * Sensor model (types 烟感..天气, in IMAGES order). Its image follows state[0]: 0x00 is armed
 * (open image), 0xE8 unknown (null image), anything else disarmed (closed image).
 */
public class Sensor_Mode extends DeviceData{

	private static final int[][] IMAGES = {
			{R.drawable.smog_open, R.drawable.smog_close, R.drawable.smog_null},
			{R.drawable.co2_open, R.drawable.co2_close, R.drawable.co2_null},
			{R.drawable.coal_gas_open, R.drawable.coal_gas_close, R.drawable.coal_gas_null},
			{R.drawable.o2_open, R.drawable.o2_close, R.drawable.o2_null},
			{R.drawable.rain_open, R.drawable.rain_close, R.drawable.rain_null},
			{R.drawable.urgency_open, R.drawable.urgency_close, R.drawable.urgency_null},
			{R.drawable.illumination_open, R.drawable.illumination_close, R.drawable.illumination_null},
			{R.drawable.infrared_move_open, R.drawable.infrared_move_close, R.drawable.infrared_move_null},
			{R.drawable.weather_open, R.drawable.weather_close, R.drawable.weather_null}};

	public Sensor_Mode(int deviceId, int roomId, String deviceName, String roomName, byte[] state) {
		super(deviceId, roomId, deviceName, roomName, state);
	}

	public int getDeviceImage()
	{
		// Sensor numbers start at SENSOR_TYPE, so 烟感 (18) gives row 0 and 天气 (26) gives row 8. A
		// name numbered below 18, or unknown and so 0, gives a negative value and falls back to
		// row 0.
		int type = DataInfo.typeId(getDeviceName()) - DataInfo.SENSOR_TYPE;
		int[] images = IMAGES[type < 0 ? 0 : type];
		if(this.state[0] == (byte)0x00)
			return images[0];
		else if(this.state[0] == (byte)0xE8)
			return images[2];
		return images[1];
	}
}
