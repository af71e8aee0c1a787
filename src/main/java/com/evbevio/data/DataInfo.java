/*
 * Holds process-wide settings in mutable statics, such as the gateway address TestSocket connects
 * to and the password WifiLinking re-sends, plus the device-type table that typeId reads.
 */
package com.evbevio.data;

import android.os.Environment;
import android.util.SparseArray;

public class DataInfo {

	public static int netMode;
	public static String TCP_IP;
	public static String SERVER_IP = "203.0.113.10";
	public static String PASSWORD;
	public static String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/evbevio/";

	// 传感器类型号从此开始
	public static final int SENSOR_TYPE = 18;
	// 网关设备类型号 -> 类型名
	public static final SparseArray<String> DEVICE_TYPE = new SparseArray<String>();
	static {
		String[] names = {"灯", "调光", "门", "窗户", "窗帘", "插座", "报警插座", "水阀", "气阀", "排气扇",
				"红外转发", "开关I", "开关II", "开关III", "遥控开关", "温度", "温湿度",
				"烟感", "二氧化碳", "煤气", "氧气", "雨水", "紧急按钮", "光照", "红外移动", "天气"};
		// Numbers start at 1 so that 0 stays free for typeId's not-found result; 烟感, the 18th
		// name, gets 18, matching SENSOR_TYPE.
		for (int i = 0; i < names.length; i++)
			DEVICE_TYPE.put(i + 1, names[i]);
	}

	// 类型名 -> 类型号，未知为0
	public static int typeId(String name) {
		for (int i = 0; i < DEVICE_TYPE.size(); i++) {
			if (DEVICE_TYPE.valueAt(i).equals(name))
				return DEVICE_TYPE.keyAt(i);
		}
		return 0;
	}
}
