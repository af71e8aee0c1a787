/*
 * Checks the SQLite helper and BaseUtil directly, without screens. Each test starts from a new
 * DatabaseHelper singleton and stores devices with stored(). It reads them back as model objects
 * and feeds those lists to the BaseUtil filters. MODELS gives the model class expected for each
 * type number, and keys() renders a list as a string so a whole list can be compared in one
 * assertion, order included.
 */
package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.evbevio.data.DataInfo;
import com.evbevio.data.DatabaseHelper;
import com.evbevio.model.*;
import com.evbevio.util.BaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data layer: SQLite storage, the type-to-model mapping, and the device list rules. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	/**
	 * Indexed by type number. Index 0 is the unknown type, and types 12 to 15 all map to
	 * Teleswitch_Mode. Any type at or past the array's length, 18 and up, is expected as
	 * Sensor_Mode.
	 */
	static final Class<?>[] MODELS = { DeviceData.class, Light_Mode.class, Dimmer_Mode.class, Door_Mode.class, Window_Mode.class,
			Curtain_Mode.class, Plug_Mode.class, Alarm_socket_Mode.class, Hydrovalve_Mode.class, Gas_Mode.class, Exhaust_Mode.class,
			Infrared_Mode.class, Teleswitch_Mode.class, Teleswitch_Mode.class, Teleswitch_Mode.class, Teleswitch_Mode.class,
			Temp_Mode.class, Humiture_Mode.class };

	DatabaseHelper db;
	BaseUtil util = new BaseUtil();

	@Before
	public void freshDatabase() throws Exception {
		// Clearing the singleton field forces getInstance to build a new helper for this test's
		// application, not reuse one bound to an earlier test.
		AppRun.setStatic(DatabaseHelper.class, "instance", null);
		db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Stores devices given as id, type number pairs (0: unknown type), state {id, 7}; gives them back from the database. */
	ArrayList<DeviceData> stored(int... idType) {
		for (int i = 0; i < idType.length; i += 2)
			db.RecInsertDeviceState(idType[i], 2, "卧室", idType[i + 1] == 0 ? "未知" : DataInfo.DEVICE_TYPE.get(idType[i + 1]),
					new byte[] { (byte) idType[i], 7 });
		return db.QueryDevice();
	}

	@Test
	public void eachTypeGivesItsModelWithItsState() {
		// Ids run from 1 to 27 for types 0 to 26, so subtracting one from the id recovers the type
		// in the loop below.
		int[] idType = new int[54];
		for (int t = 0; t <= 26; t++) {
			idType[2 * t] = t + 1;
			idType[2 * t + 1] = t;
		}
		ArrayList<DeviceData> all = stored(idType);
		assertEquals(27, all.size());
		for (DeviceData d : all) {
			int type = d.getDeviceId() - 1;
			assertEquals("type " + type, type < MODELS.length ? MODELS[type] : Sensor_Mode.class, d.getClass());
			if (d instanceof Teleswitch_Mode)
				assertEquals(0x20, d.getCmd()); // a switch key is driven like a light
			// State[0] reads back as the id, except for types 6 and 7, whose first byte becomes
			// channel 1.
			assertArrayEquals(new byte[] { (byte) (type == 6 || type == 7 ? 1 : type + 1), 7 }, d.getState()); // sockets: channel 1
			assertEquals("卧室 2 " + (type == 0 ? "未知" : DataInfo.DEVICE_TYPE.get(type)),
					d.getRoomName() + " " + d.getRoomId() + " " + d.getDeviceName());
		}
	}

	@Test
	public void databaseRoundTrips() {
		// The mode reads 0 while nothing is stored, and deleteMode clears it before the next
		// insert.
		assertEquals(0, db.queryMode());
		db.insertMode(2);
		assertEquals(2, db.queryMode());
		db.deleteMode();
		db.insertMode(1);
		assertEquals(1, db.queryMode());

		assertEquals(0, db.queryUser().size());
		db.InsertUser("old", "1");
		db.deleteUser();
		db.InsertUser("admin", "123456");
		assertEquals(Arrays.asList("admin", "123456"), db.queryUser());

		db.InsertRoom(2, "卧室");
		db.InsertRoom(1, "客厅");
		db.InsertRoom(2, "书房");
		// Inserting room 2 a second time replaces its name, and the rows come back in id order.
		assertEquals("1客厅 2书房", rooms());

		db.InsertMonitoring("门口", "127.0.0.1:8090", "admin", "pw");
		db.InsertMonitoring("后院", "127.0.0.2:81", "u", "p");
		db.deleteVideo("门口");
		assertEquals(1, db.queryMonitoring().size());
		MonitoringInfo cam = db.queryMonitoring().get(0);
		assertEquals("后院 127.0.0.2:81 u p", cam.getDescribe() + " " + cam.getAddress() + " " + cam.getUserName() + " " + cam.getPassWord());

		stored(5, 1, 6, 6);
		// The second insert for id 5 replaces its row. Only a name is stored, no type number, so
		// the model now follows the name 插座 and the state is the new bytes.
		db.RecInsertDeviceState(5, 1, "客厅", "插座", new byte[] { 1, 1 });
		ArrayList<DeviceData> devices = db.QueryDevice();
		assertEquals(2, devices.size());
		assertEquals(Plug_Mode.class, devices.get(0).getClass());
		assertArrayEquals(new byte[] { 1, 1 }, devices.get(0).getState());

		// AllDelete empties rooms and devices but keeps cameras and the user. The user query gives
		// back two fields, name and password.
		db.AllDelete();
		assertEquals("", rooms());
		assertEquals(0, db.QueryDevice().size());
		assertEquals(1, db.queryMonitoring().size());
		assertEquals(2, db.queryUser().size());
	}

	String rooms() {
		StringBuilder s = new StringBuilder();
		for (RoomData r : db.QueryRoom())
			s.append(s.length() > 0 ? " " : "").append(r.getRoomId()).append(r.getRoomName());
		return s.toString();
	}

	@Test
	public void sensorsAreTypesFrom18AndLeaveLinkLists() {
		for (int t = 1; t <= 26; t++)
			assertEquals("type " + t, t >= 18, util.isSensor(DataInfo.DEVICE_TYPE.get(t)));
		assertEquals(false, util.isSensor("未知"));
		// Kept are ids 3 and 9 (type 1), 1 (type 6) and 4 (type 16). Sensors 18 and 26, type 12,
		// type 17 and the unknown id 27 are left out.
		List<DeviceData> linkable = util.sortSensor4Device(stored(9, 1, 3, 1, 1, 6, 18, 18, 26, 26, 12, 12, 17, 17, 27, 0, 4, 16));
		assertEquals("3:3 9:9 1:1 4:4", keys(linkable));
	}

	@Test
	public void switchesGiveOneEntryPerKey() {
		ArrayList<DeviceData> list = stored(5, 12, 6, 13, 7, 14, 8, 15);
		// Types 12 to 15 expand to one entry per key, with the key number in state[0]: type 12
		// gives one entry, 13 gives two, and 14 and 15 give three each.
		assertEquals("5:1 6:1 6:2 7:1 7:2 7:3 8:1 8:2 8:3", keys(util.TeleSwitchDevice(list)));
		list = stored(2, 1, 18, 18);
		// controlDevice returns a new list. The table still holds six rows, while the result drops
		// sensor 18 and lists the expanded switches after device 2.
		ArrayList<DeviceData> control = util.controlDevice(list);
		assertNotSame(list, control);
		assertEquals(6, list.size());
		assertEquals("2:2 5:1 6:1 6:2 7:1 7:2 7:3 8:1 8:2 8:3", keys(control));
	}

	/** "id:state[0]" of each entry. */
	static String keys(List<DeviceData> list) {
		StringBuilder s = new StringBuilder();
		for (DeviceData d : list)
			s.append(s.length() > 0 ? " " : "").append(d.getDeviceId()).append(':').append(d.getState()[0]);
		return s.toString();
	}
}
