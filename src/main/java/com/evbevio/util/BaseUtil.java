/*
 * Turns a device list into the lists the screens show, and merges incoming state bytes into a
 * device. sortDevice filters and orders, sortSensor4Device builds on its result, and controlDevice
 * and TeleSwitchDevice expand each switch into one Teleswitch_Mode entry per key through addKeys.
 * The state methods write into the array that getState returns.
 */
package com.evbevio.util;

import com.evbevio.data.DataInfo;
import com.evbevio.model.Alarm_socket_Mode;
import com.evbevio.model.DeviceData;
import com.evbevio.model.Humiture_Mode;
import com.evbevio.model.Infrared_Mode;
import com.evbevio.model.Light_Mode;
import com.evbevio.model.Plug_Mode;
import com.evbevio.model.Sensor_Mode;
import com.evbevio.model.Teleswitch_Mode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 设备列表的整理与状态更新，供DataUtil使用
 */
public class BaseUtil {

	/**
	 * 情景设备：去掉不能设置的（开关、温湿度、未知类型），按类型号、设备ID排序，传感器在后
	 */
	public ArrayList<DeviceData> sortDevice(ArrayList<DeviceData> list) {
		ArrayList<DeviceData> sort = new ArrayList<DeviceData>();
		for (DeviceData deviceData : list) {
			// The class test drops plain DeviceData objects but lets every subclass through.
			if (!(deviceData instanceof Teleswitch_Mode || deviceData instanceof Humiture_Mode
					|| deviceData.getClass() == DeviceData.class))
				sort.add(deviceData);
		}
		Collections.sort(sort, new Comparator<DeviceData>() {
			@Override
			public int compare(DeviceData a, DeviceData b) {
				// Type ids compare first and device ids break ties, both ascending: type 2 with id
				// 9 comes before type 3 with id 1.
				int i = DataInfo.typeId(a.getDeviceName()) - DataInfo.typeId(b.getDeviceName());
				return i != 0 ? i : a.getDeviceId() - b.getDeviceId();
			}
		});
		return sort;
	}

	/**
	 * 报警联动设备：情景设备去掉传感器
	 */
	public ArrayList<DeviceData> sortSensor4Device(ArrayList<DeviceData> list) {
		ArrayList<DeviceData> sort = sortDevice(list);
		// Walking backwards means removing index i never shifts an item still to be checked.
		for (int i = sort.size() - 1; i >= 0; i--) {
			if (sort.get(i) instanceof Sensor_Mode)
				sort.remove(i);
		}
		return sort;
	}

	/**
	 * 控制界面的设备：新list，不含传感器，开关每个按键一项
	 */
	public ArrayList<DeviceData> controlDevice(ArrayList<DeviceData> list) {
		ArrayList<DeviceData> control = new ArrayList<DeviceData>();
		for (DeviceData deviceData : list) {
			if (deviceData instanceof Teleswitch_Mode)
				addKeys(control, deviceData);
			else if (!(deviceData instanceof Sensor_Mode))
				control.add(deviceData);
		}
		return control;
	}

	/**
	 * 网关上报的设备状态
	 */
	public void recDeviceState(DeviceData deviceData, byte[] state) {
		// Only the first two bytes are replaced; state must hold at least two bytes, and any
		// further bytes already in the device's state are left as they are.
		byte[] bt = deviceData.getState();
		bt[0] = state[0];
		bt[1] = state[1];
	}

	/**
	 * 情景（报警联动）内容中的设备状态；红外每次一个按键，以按键位图给出，并入已有按键
	 */
	public void recSceneDeviceState(DeviceData deviceData, byte[] state) {
		byte[] bt = deviceData.getState();
		if (deviceData instanceof Infrared_Mode) {
			// -24 is the byte 0xE8 that addKeys writes into state[1]. When either byte holds it,
			// the bitmap restarts from zero before the new key bits are ORed in; otherwise bits
			// accumulate, so {4, 0} plus key bits {0, 2} becomes {4, 2}.
			if (bt[0] == -24 || bt[1] == -24) {
				bt[0] = 0;
				bt[1] = 0;
			}
			bt[0] |= state[0];
			bt[1] |= state[1];
			return;
		}
		// Light, plug and alarm socket devices keep their own state[0] and take only state[1];
		// every other non-infrared type takes both bytes.
		if (!(deviceData instanceof Light_Mode || deviceData instanceof Plug_Mode || deviceData instanceof Alarm_socket_Mode))
			bt[0] = state[0];
		bt[1] = state[1];
	}

	public boolean isSensor(String typeName) {
		return DataInfo.typeId(typeName) >= DataInfo.SENSOR_TYPE;
	}

	/**
	 * 开关按键列表：每个按键一项，按键号在state[0]
	 */
	public ArrayList<DeviceData> TeleSwitchDevice(ArrayList<DeviceData> list) {
		ArrayList<DeviceData> keys = new ArrayList<DeviceData>();
		for (DeviceData deviceData : list)
			addKeys(keys, deviceData);
		return keys;
	}

	private void addKeys(ArrayList<DeviceData> keys, DeviceData teleswitch) {
		String name = teleswitch.getDeviceName();
		// The key count comes from the exact name: 1 for 开关I, 2 for 开关II, 3 for any other name.
		int sum = name.equals("开关I") ? 1 : name.equals("开关II") ? 2 : 3;
		for (int i = 1; i <= sum; i++) {
			DeviceData key = new Teleswitch_Mode(teleswitch.getDeviceId(), teleswitch.getRoomId(), name,
					teleswitch.getRoomName());
			// Each entry is a new Teleswitch_Mode sharing the switch's id, room and name, with its
			// key number 1..sum in state[0] and 0xE8 in state[1].
			key.setState(new byte[]{(byte) i, (byte) 0xE8});
			keys.add(key);
		}
	}
}
