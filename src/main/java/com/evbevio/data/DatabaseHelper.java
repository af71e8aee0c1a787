/*
 * Keeps the app's local SQLite state in five tables: one stored login, a network mode, rooms,
 * devices with their raw state bytes, and camera entries. One shared helper comes from
 * getInstance, and each method gets the database on demand and closes its cursor before returning.
 * QueryDevice turns each stored row back into a model object chosen by its type name through
 * DataInfo.typeId. So the name that RecInsertDeviceState saves decides which class is read back.
 */
package com.evbevio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evbevio.model.Alarm_socket_Mode;
import com.evbevio.model.Curtain_Mode;
import com.evbevio.model.DeviceData;
import com.evbevio.model.Dimmer_Mode;
import com.evbevio.model.Door_Mode;
import com.evbevio.model.Exhaust_Mode;
import com.evbevio.model.Gas_Mode;
import com.evbevio.model.Humiture_Mode;
import com.evbevio.model.Hydrovalve_Mode;
import com.evbevio.model.Infrared_Mode;
import com.evbevio.model.Light_Mode;
import com.evbevio.model.MonitoringInfo;
import com.evbevio.model.Plug_Mode;
import com.evbevio.model.RoomData;
import com.evbevio.model.Sensor_Mode;
import com.evbevio.model.Teleswitch_Mode;
import com.evbevio.model.Temp_Mode;
import com.evbevio.model.Window_Mode;

import java.util.ArrayList;

/**
 * 本地数据库：用户、网络模式、房间、设备、摄像头
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, "evbevio.db", null, 1);
	}

	/**
	 * Holds the application context rather than the caller's, so the single helper keeps no
	 * activity alive; synchronized so two threads cannot build two helpers.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseHelper(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (account TEXT, password TEXT)");
		db.execSQL("CREATE TABLE mode (mode INTEGER)");
		db.execSQL("CREATE TABLE room (id INTEGER PRIMARY KEY, name TEXT)");
		// The readers below query with a null column list and index by position, so this column
		// order matters: for device, 0 is id, 1 room_id, 2 room_name, 3 type and 4 state.
		db.execSQL("CREATE TABLE device (id INTEGER PRIMARY KEY, room_id INTEGER, room_name TEXT, type TEXT, state BLOB)");
		db.execSQL("CREATE TABLE monitoring (info TEXT, address TEXT, user TEXT, password TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void deleteUser() {
		getWritableDatabase().delete("user", null, null);
	}

	/**
	 * A plain insert adds a row on every call; queryUser reads only the first row, so deleting
	 * first keeps the saved account the one read back.
	 */
	public void InsertUser(String account, String password) {
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("password", password);
		getWritableDatabase().insert("user", null, values);
	}

	/**
	 * @return [账号, 密码]，无则为空list
	 */
	public ArrayList<String> queryUser() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().query("user", null, null, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				list.add(cursor.getString(0));
				list.add(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void deleteMode() {
		getWritableDatabase().delete("mode", null, null);
	}

	public void insertMode(int mode) {
		ContentValues values = new ContentValues();
		values.put("mode", mode);
		getWritableDatabase().insert("mode", null, values);
	}

	public int queryMode() {
		Cursor cursor = getReadableDatabase().query("mode", null, null, null, null, null, null);
		try {
			// 0 when no mode has been saved; like the user table, only the first row is read.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public void InsertRoom(int id, String name) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		// replace keys on the id primary key, so saving a room id again overwrites its name
		// instead of adding a row.
		getWritableDatabase().replace("room", null, values);
	}

	public ArrayList<RoomData> QueryRoom() {
		ArrayList<RoomData> list = new ArrayList<RoomData>();
		// Ordered by ascending id.
		Cursor cursor = getReadableDatabase().query("room", null, null, null, null, null, "id");
		try {
			while (cursor.moveToNext())
				list.add(new RoomData(cursor.getInt(0), cursor.getString(1)));
		} finally {
			cursor.close();
		}
		return list;
	}

	public void RecInsertDeviceState(int deviceId, int roomId, String roomName, String typeName, byte[] state) {
		ContentValues values = new ContentValues();
		values.put("id", deviceId);
		values.put("room_id", roomId);
		values.put("room_name", roomName);
		values.put("type", typeName);
		values.put("state", state);
		// replace on id: a device saved again has all its columns overwritten, state bytes
		// included.
		getWritableDatabase().replace("device", null, values);
	}

	/**
	 * @return 所有设备，各为其类型的model
	 */
	public ArrayList<DeviceData> QueryDevice() {
		ArrayList<DeviceData> list = new ArrayList<DeviceData>();
		Cursor cursor = getReadableDatabase().query("device", null, null, null, null, null, "id");
		try {
			while (cursor.moveToNext())
				list.add(device(cursor.getInt(0), cursor.getInt(1), cursor.getString(3),
						cursor.getString(2), cursor.getBlob(4)));
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Picks the model class from the type number. 0, a name missing from DataInfo.DEVICE_TYPE,
	 * gives a plain DeviceData, and 12 to 15 (开关I, 开关II, 开关III, 遥控开关) share Teleswitch_Mode. Every
	 * number above 17, that is 18 烟感 up to 26 天气, falls to Sensor_Mode. For example, a row typed
	 * 温湿度 maps to 17 and becomes Humiture_Mode.
	 */
	private DeviceData device(int id, int roomId, String type, String roomName, byte[] state) {
		switch (DataInfo.typeId(type)) {
		case 0:
			return new DeviceData(id, roomId, type, roomName, state);
		case 1:
			// The light model is built without state and given the stored bytes afterwards.
			DeviceData light = new Light_Mode(id, roomId, type, roomName);
			light.setState(state);
			return light;
		case 2:
			return new Dimmer_Mode(id, roomId, type, roomName, state);
		case 3:
			return new Door_Mode(id, roomId, type, roomName, state);
		case 4:
			return new Window_Mode(id, roomId, type, roomName, state);
		case 5:
			return new Curtain_Mode(id, roomId, type, roomName, state);
		case 6:
			return new Plug_Mode(id, roomId, type, roomName, state);
		case 7:
			return new Alarm_socket_Mode(id, roomId, type, roomName, state);
		case 8:
			return new Hydrovalve_Mode(id, roomId, type, roomName, state);
		case 9:
			return new Gas_Mode(id, roomId, type, roomName, state);
		case 10:
			return new Exhaust_Mode(id, roomId, type, roomName, state);
		case 11:
			return new Infrared_Mode(id, roomId, type, roomName, state);
		case 12:
		case 13:
		case 14:
		case 15:
			return new Teleswitch_Mode(id, roomId, type, roomName, state);
		case 16:
			return new Temp_Mode(id, roomId, type, roomName, state);
		case 17:
			return new Humiture_Mode(id, roomId, type, roomName, state);
		default:
			return new Sensor_Mode(id, roomId, type, roomName, state);
		}
	}

	public void InsertMonitoring(String describe, String address, String user, String password) {
		ContentValues values = new ContentValues();
		values.put("info", describe);
		values.put("address", address);
		values.put("user", user);
		values.put("password", password);
		// The table has no key, so the same description saved twice gives two rows.
		getWritableDatabase().insert("monitoring", null, values);
	}

	public ArrayList<MonitoringInfo> queryMonitoring() {
		ArrayList<MonitoringInfo> list = new ArrayList<MonitoringInfo>();
		Cursor cursor = getReadableDatabase().query("monitoring", null, null, null, null, null, null);
		try {
			while (cursor.moveToNext())
				list.add(new MonitoringInfo(cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3)));
		} finally {
			cursor.close();
		}
		return list;
	}

	public void deleteVideo(String describe) {
		// Removes every row whose description matches, duplicates included.
		getWritableDatabase().delete("monitoring", "info = ?", new String[]{describe});
	}

	/**
	 * 同步前删除所有房间和设备
	 */
	public void AllDelete() {
		// Only rooms and devices are cleared; the login, mode and camera tables stay.
		SQLiteDatabase db = getWritableDatabase();
		db.delete("room", null, null);
		db.delete("device", null, null);
	}
}
