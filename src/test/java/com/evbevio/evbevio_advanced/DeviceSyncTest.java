/*
 * Exercises the synchronisation screen and the device management screen against the stub gateway
 * from AppRun. The sync tests press the button, then follow the progress bar, the toasts and the
 * rooms and devices written to the database. The device tests start from a synced main screen and
 * fill the form through SystemTest helpers. They then check the gateway's device map and the
 * packets it received, waiting for each change because replies arrive on another thread.
 */
package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbevio.data.DatabaseHelper;
import com.evbevio.model.DeviceData;
import com.evbevio.model.RoomData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** System > Devices and Synchronisation. */
public class DeviceSyncTest extends AppRun {

	/**
	 * Reads one TextView inside a row that the adapter built.
	 */
	static String shown(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void syncStoresRoomsAndDevices() throws Exception {
		SynchronizationActivity sync = systemTab(4, SynchronizationActivity.class);
		View button = sync.findViewById(R.id.system_synchronism_btn);
		ProgressBar bar = sync.findViewById(R.id.system_synchronism_progressBar);
		button.performClick();
		// While a sync runs the button is hidden and the bar is shown; both swap back when it
		// ends.
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The bar must be seen strictly between 20 and 100, so progress has to be reported in
		// steps rather than jumping straight to done.
		assertTrue(waitFor(() -> bar.getProgress() > 20 && bar.getProgress() < 100));
		waitToast("同步完成");
		assertEquals(100, bar.getProgress());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, button.getVisibility());
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		List<RoomData> rooms = db.QueryRoom();
		assertEquals(3, rooms.size());
		assertEquals("厨房", rooms.get(2).getRoomName());
		List<DeviceData> devices = db.QueryDevice();
		assertEquals(26, devices.size());
		DeviceData d = devices.get(25);
		// Device 26 lands in room 2 because (26-1)%3+1 = 2.
		assertEquals("26 天气 2 卧室", d.getDeviceId() + " " + d.getDeviceName() + " " + d.getRoomId() + " " + d.getRoomName());
	}

	@Test
	public void syncTimesOutWhenGatewayIsSilent() throws Exception {
		SynchronizationActivity sync = systemTab(4, SynchronizationActivity.class);
		gateway.stop();
		sync.findViewById(R.id.system_synchronism_btn).performClick();
		// The timeout toast can take longer than one waitFor, so the wait is repeated up to three
		// times.
		for (int i = 0; i < 3 && !"网络超时".equals(ShadowToast.getTextOfLatestToast()); i++)
			waitFor(() -> "网络超时".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("网络超时", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, sync.findViewById(R.id.system_synchronism_btn).getVisibility());
		// A timed-out sync stores no rooms.
		assertEquals(0, DatabaseHelper.getInstance(context).QueryRoom().size());
	}

	@Test
	public void devicesGroupedRegisterUpdateDelete() throws Exception {
		DeviceActivity dev = tab(synced(mainScreen()), 1, DeviceActivity.class);
		ExpandableListView lv = dev.findViewById(R.id.system_device_expandablelistview);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		assertEquals(3, a.getGroupCount());
		assertEquals("卧室", shown(a.getGroupView(1, true, null, lv), R.id.initialize_group_txt));
		// Room 1 has nine devices, ids 1, 4 and so on up to 25, and its second child is device 4.
		assertEquals(9, a.getChildrenCount(0));
		View child = a.getChildView(0, 1, false, null, lv);
		assertEquals("窗户 ID:4 在线", shown(child, R.id.device_lv_name_tv) + " " + shown(child, R.id.device_lv_id_tv) + " "
				+ shown(child, R.id.device_lv_online));

		dev.findViewById(R.id.system_device_register_btn).performClick();
		// Register proposes the next free id, 27, after the 26 synced devices.
		assertEquals("27", SystemTest.text(dev, R.id.system_device_id));
		// The gateway's device-info push fills the name field with the type's name.
		gateway.pushDeviceInfo(1);
		assertTrue(waitFor(() -> "灯".equals(SystemTest.text(dev, R.id.system_device_name))));
		Spinner room = dev.findViewById(R.id.system_for_room_name);
		room.setSelection(1);
		dev.findViewById(R.id.system_device_add_btn).performClick();
		assertEquals("已添加", ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(() -> gateway.devices.containsKey(27) && gateway.devices.get(27).room == 2 && gateway.devices.get(27).type == 1));
		// The first received packet with byte 4 equal to 7 carries the new id at byte 11.
		byte[] p = gateway.received().stream().filter(b -> b[4] == 7).findFirst().get();
		assertEquals("27 35", p[11] + " " + p[19]);
		// Room 2's group grows from nine to ten children.
		assertEquals(10, lv.getExpandableListAdapter().getChildrenCount(1));

		// Flat position 1 selects device 1 and fills its id into the form; selection 2 then moves
		// it to room 3.
		lv.performItemClick(null, 1, 0);
		assertEquals("1", SystemTest.text(dev, R.id.system_device_id));
		room.setSelection(2);
		dev.findViewById(R.id.system_device_update_btn).performClick();
		assertEquals("已修改", ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(() -> gateway.devices.get(1).room == 3));

		// A long press on child 9 of group 1, the new device 27 at the end of room 2, deletes it.
		dev.onContextItemSelected(SystemTest.longPress(new ExpandableListContextMenuInfo(null,
				ExpandableListView.getPackedPositionForChild(1, 9), 0)));
		assertTrue(waitFor(() -> !gateway.devices.containsKey(27)));
		assertEquals(9, lv.getExpandableListAdapter().getChildrenCount(1));
	}

	@Test
	public void deviceFormChecks() throws Exception {
		DeviceActivity dev = tab(synced(mainScreen()), 1, DeviceActivity.class);
		int add = R.id.system_device_add_btn, id = R.id.system_device_id;
		dev.findViewById(R.id.system_device_register_btn).performClick();
		// Empty and out-of-range ids are refused first. Id 30 is free, but it is refused while no
		// device type has been received.
		assertEquals("请输入房间ID", SystemTest.enter(dev, id, "", add));
		assertEquals("请检查ID大小", SystemTest.enter(dev, id, "255", add));
		assertEquals("请检查ID大小", SystemTest.enter(dev, id, "99999999999", add));
		assertEquals("设备为空", SystemTest.enter(dev, id, "30", add));
		assertEquals("设备不存在", SystemTest.enter(dev, R.id.system_device_name, "灯", R.id.system_device_update_btn));
		assertEquals("设备已存在", SystemTest.enter(dev, id, "30", add));
		gateway.pushDeviceInfo(3);
		assertTrue(waitFor(() -> "门".equals(SystemTest.text(dev, R.id.system_device_name))));
		// Id 5 belongs to a synced device, so it is refused even with a type filled in.
		assertEquals("设备已存在", SystemTest.enter(dev, id, "5", add));
		assertEquals("已添加", SystemTest.enter(dev, id, "30", add));
		assertTrue(waitFor(() -> gateway.devices.containsKey(30)));
		// Of all these attempts, only one packet with command byte 7 or 8 reached the gateway.
		assertEquals(1, sent(7) + sent(8));
	}
}
