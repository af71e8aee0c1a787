/*
 * Exercises the screens that act on synchronised devices. These cover binding remote switch keys
 * by drag and drop, learning infrared keys and then using them from Control, and reading, editing
 * and sending scenes. Most tests log in and synchronise first, so the gateway's rooms and devices
 * are in the app's database. The main screen is kept in a field so that later steps can open other
 * menus from it. Gateway state such as teleKeys, learnedKeys and scenes changes over a connection,
 * so assertions on it are polled with waitFor.
 */
package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Remote switch, infrared learning and scenes, on the devices that a synchronisation brought in. */
public class TeleswitchInfraredSceneTest extends AppRun {
	/**
	 * Set by synced() or directly by a test. Later calls to menu() need it to open other screens
	 * from the same main screen.
	 */
	MainActivity main;

	/** Login, then System > synchronisation (the gateway's rooms and devices into SQLite); gives the System screen. */
	private SystemActivity synced() throws Exception {
		main = mainScreen();
		return synced(main);
	}

	/** Drags row i of the remote switch screen's list by its image and drops it on the view's middle. */
	private static void drag(SystemTeleswitch screen, int row, View onto) {
		ListView list = screen.findViewById(R.id.system_teleswitch_list);
		// getChildAt indexes laid-out children only, so only rows currently on screen can be
		// dragged.
		View from = list.getChildAt(row).findViewById(R.id.drag_list_item_image);
		int[] a = new int[2], b = new int[2];
		from.getLocationInWindow(a);
		onto.getLocationInWindow(b);
		// The press lands 4px inside the row's image, where the drag starts. The release comes
		// 10ms later at the middle of the target, so the drop falls inside the target whatever its
		// size.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a[0] + 4, a[1] + 4, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, b[0] + onto.getWidth() / 2,
				b[1] + onto.getHeight() / 2, 0));
	}

	private static View key(Activity screen, int k) {
		// k counts from 1: key 1 maps to index 0 of the array.
		return screen.findViewById(new int[] { R.id.system_teleswitch_btn_1, R.id.system_teleswitch_btn_2, R.id.system_teleswitch_btn_3 }[k - 1]);
	}

	private static int background(View v) {
		// Compares the resource id the background drawable was created from. A bound key shows
		// R.drawable.teleswith_1 and a free key shows R.drawable.teleswith.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	// hdpi: the keys are 80px wide and 160px apart (see system_teleswitch.xml), 400px in all
	@Test
	@Config(qualifiers = "hdpi")
	public void dropOnEachKeyBindsThatKeyAndDeleteUnbinds() throws Exception {
		SystemTeleswitch screen = tab(synced(), 5, SystemTeleswitch.class);
		ListView list = screen.findViewById(R.id.system_teleswitch_list);
		// the keys of switches I (id 12), II (13), III (14); the remote switch is 15
		assertTrue(waitFor(() -> list.getChildCount() == 6));
		for (int k = 1; k <= 3; k++) {
			drag(screen, k - 1, key(screen, k));
			// Each drop must be confirmed by its toast before the next drag starts, so the binds
			// reach the gateway one at a time.
			waitToast("按键" + k + "触发");
		}
		assertTrue(waitFor(() -> background(key(screen, 3)) == R.drawable.teleswith_1));
		assertEquals(3, sent(91));
		Map<Integer, int[]> keys = gateway.teleKeys.get(15);
		assertEquals("[1, 2, 3]", keys.keySet().toString());
		// The rows map to switch channels, not one row per device. Row 0 is channel 1 of switch
		// 12, and rows 1 and 2 are channels 1 and 2 of switch 13, as the {device, channel} pairs
		// show.
		assertArrayEquals(new int[] { 12, 1 }, keys.get(1));
		assertArrayEquals(new int[] { 13, 1 }, keys.get(2));
		assertArrayEquals(new int[] { 13, 2 }, keys.get(3));
		// Delete clears every binding of remote switch 15 at once and resets the key backgrounds
		// to the free drawable.
		screen.findViewById(R.id.system_teleswitch_key_delete).performClick();
		assertTrue(waitFor(() -> gateway.teleKeys.isEmpty()));
		assertEquals(R.drawable.teleswith, background(key(screen, 2)));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void boundKeysShownAndDropBesideKeysIgnored() throws Exception {
		// State byte 1 is the bit mask of bound keys. 5 is binary 101, so keys 1 and 3 are bound
		// and key 2 is free.
		gateway.devices.get(15).state[1] = 5; // keys 1 and 3 bound
		SystemTeleswitch screen = tab(synced(), 5, SystemTeleswitch.class);
		assertTrue(waitFor(() -> background(key(screen, 3)) == R.drawable.teleswith_1));
		assertEquals(R.drawable.teleswith_1, background(key(screen, 1)));
		assertEquals(R.drawable.teleswith, background(key(screen, 2)));
		// The first drop lands on a list row, beside the keys, and binds nothing. Only the drop on
		// key 2 counts, hence exactly one 91 below.
		drag(screen, 0, ((ListView) screen.findViewById(R.id.system_teleswitch_list)).getChildAt(2));
		drag(screen, 0, key(screen, 2));
		assertTrue(waitFor(() -> background(key(screen, 2)) == R.drawable.teleswith_1));
		assertEquals(1, sent(91));
	}

	@Test
	public void learnInfraredKeysOneToThirteen() throws Exception {
		InfraredActivity screen = tab(synced(), 7, InfraredActivity.class);
		// The key buttons stay disabled until an infrared device is picked in the dialog.
		assertFalse(screen.findViewById(R.id.infrared_1).isEnabled());
		screen.findViewById(R.id.infrared_message).performClick();
		ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.system_infrared_lv);
		View row = devices.getAdapter().getView(0, null, devices);
		assertEquals("红外转发", ((TextView) row.findViewById(R.id.room_lv_id_tv)).getText().toString());
		// Picking row 0, the infrared forwarder brought in by the synchronisation, enables all
		// thirteen keys.
		devices.performItemClick(row, 0, 0);
		assertTrue(waitFor(() -> screen.findViewById(R.id.infrared_13).isEnabled()));
		for (int k = 1; k <= 13; k++) {
			// This relies on infrared_1 to infrared_13 being consecutive ids in R.
			screen.findViewById(R.id.infrared_1 + k - 1).performClick();
			waitToast("按键:" + k + "成功学习");
		}
		// Device 11 is the synchronised infrared device, and all thirteen learned keys were stored
		// for it.
		assertEquals(13, gateway.learnedKeys.get(11).size());
		new Instrumentation().callActivityOnPause(screen); // leave
		// Pausing the screen must send the leave-learning command 60 exactly once.
		assertTrue(waitFor(() -> sent(60) == 1));
		// Control's infrared dialog lists exactly the learned keys; a key reaches the gateway
		ControlActivity c = menu(main, 0, ControlActivity.class);
		ControlTest.room(c, 1);
		ControlTest.see(c, 3, "infrared");
		ControlTest.tap(c, 3);
		// The grid opened from Control must list exactly the thirteen learned keys, in order.
		GridView keys = ShadowDialog.getLatestDialog().findViewById(R.id.infrared_dialog_gridview);
		List<Object> shown = new ArrayList<>();
		for (int i = 0; i < keys.getAdapter().getCount(); i++)
			shown.add(keys.getAdapter().getItem(i));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13), shown);
		// Position 8 of the grid holds key 9.
		keys.getAdapter().getView(8, null, keys).performClick();
		assertTrue(waitFor(() -> sent(0x3E) == 1));
		byte[] p = gateway.received().get(gateway.received().size() - 1);
		// The last packet is read at fixed offsets: command 0x3E at byte 4, device 11 at byte 3
		// and key 9 at byte 10.
		assertEquals(Arrays.asList(0x3E, 11, 9), Arrays.asList((int) p[4], (int) p[3], (int) p[10]));
	}

	/** The state button of row i of the scene list, scrolled into view. */
	private static Button rowButton(ListView list, int i) throws Exception {
		list.setSelection(i);
		// setSelection takes effect only after a layout pass, so waitFor retries until row i lies
		// between the first and last visible positions. The child index is the position minus the
		// first visible one; for example, row 10 with first visible 6 is child 4.
		return waitFor(() -> i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition() ? null
				: (Button) list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.activity_scene_list_btn));
	}

	@Test
	public void switchesSyncedWhileTheScreenWasOpenShowOnReturn() throws Exception {
		main = mainScreen();
		// The screen is opened before any synchronisation, so it starts with no remote switch.
		SystemTeleswitch screen = tab(menu(main, 2, SystemActivity.class), 5, SystemTeleswitch.class); // none yet
		new Instrumentation().callActivityOnPause(screen);
		synced(main);
		// On resume the screen must reload its data: the header then names remote switch 15 and
		// the list is filled.
		new Instrumentation().callActivityOnResume(screen);
		assertTrue(SystemTest.text(screen, R.id.system_teleswitch_key).startsWith("当前遥控开关信息(ID:15 "));
		assertTrue(((ListView) screen.findViewById(R.id.system_teleswitch_list)).getAdapter().getCount() > 0);
	}

	/** Opens the state popup of row i and picks state s (0 关, 1 开, 2 未设置). */
	private static void choose(SceneActivity scene, ListView list, int i, int s) throws Exception {
		rowButton(list, i).performClick();
		// The state popup is not reached through ShadowDialog. Instead it is found among the views
		// attached to the activity's window manager, by its list id.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(scene.getWindowManager())).getViews())
			if (v.findViewById(R.id.scene_popup_sort) != null)
				((ListView) v.findViewById(R.id.scene_popup_sort)).performItemClick(null, s, s);
	}

	/** Login, sync, the gateway holding scene n with light 1 on; Scene screen with the scene picked by its icon. */
	private SceneActivity scene(int n, int icon) throws Exception {
		// Device 1, a light, is stored in the scene with state {0, 1}.
		Map<Integer, byte[]> stored = new TreeMap<>();
		stored.put(1, new byte[] { 0, 1 });
		gateway.scenes.put(n, stored);
		synced();
		SceneActivity scene = menu(main, 3, SceneActivity.class);
		scene.findViewById(icon).performClick();
		Button snd = scene.findViewById(R.id.activity_scene_snd);
		// The button's count of 1 can only come from the stored scene, so waiting for it means the
		// scene has been read from the gateway.
		assertTrue(waitFor(() -> snd.getText().toString().equals("一键设置（1）")));
		return scene;
	}

	@Test
	public void sceneReadSetAndOneKeySet() throws Exception {
		SceneActivity scene = scene(1, R.id.activity_scene_goout); // 离家
		ListView list = scene.findViewById(R.id.activity_scene_list);
		// rows by type number: light 0 ... plug 5 ... infrared 10
		assertEquals("开", rowButton(list, 0).getText().toString());
		// Index 2 is the right-hand compound drawable. Non-empty bounds mean the arrow is actually
		// drawn.
		assertFalse(rowButton(list, 0).getCompoundDrawables()[2].getBounds().isEmpty()); // the arrow shows
		// Row 5 is the plug, device 6. Choosing state 0 for it ends up stored as {1, 0}, as
		// asserted below.
		choose(scene, list, 5, 0);
		rowButton(list, 10).performClick();
		Dialog keys = ShadowDialog.getLatestDialog();
		GridView grid = keys.findViewById(R.id.infrared_dialog_gridview);
		// Grid positions 0 and 9 are keys 1 and 10.
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(9, null, grid).performClick();
		keys.findViewById(R.id.infrared_dialog_exit).performClick();
		Button snd = scene.findViewById(R.id.activity_scene_snd);
		// The button now counts three devices: the stored light, the plug and the infrared device.
		assertEquals("一键设置（3）", snd.getText().toString());
		snd.performClick();
		waitToast("设置情景3个设备");
		assertTrue(waitFor(() -> gateway.scenes.get(1) != null && gateway.scenes.get(1).size() == 3));
		assertArrayEquals(new byte[] { 0, 1 }, gateway.scenes.get(1).get(1));
		assertArrayEquals(new byte[] { 1, 0 }, gateway.scenes.get(1).get(6));
		// The keys form a 16-bit mask, with byte 0 holding keys 1 to 8 and byte 1 holding keys 9
		// to 16. Key 1 sets bit 0 of byte 0, giving 1, and key 10 sets bit 1 of byte 1, giving 2.
		assertArrayEquals(new byte[] { 1, 2 }, gateway.scenes.get(1).get(11)); // keys 1 and 10
	}

	@Test
	public void sceneStatesLeaveTheDevicesOfControlAndTheDevicesList() throws Exception {
		SceneActivity scene = scene(1, R.id.activity_scene_goout);
		// Row 3 is the window. Choosing a scene state must not change the device states shown on
		// other screens.
		choose(scene, scene.findViewById(R.id.activity_scene_list), 3, 1); // 窗户 开
		DeviceActivity dev = tab(menu(main, 2, SystemActivity.class), 1, DeviceActivity.class);
		ExpandableListView lv = dev.findViewById(R.id.system_device_expandablelistview);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int i = 0; i < a.getChildrenCount(g); i++)
				assertEquals("在线", DeviceSyncTest.shown(a.getChildView(g, i, false, null, lv), R.id.device_lv_online));
		ControlActivity c = menu(main, 0, ControlActivity.class);
		// Control still shows the light and the window closed, although the scene holds them on
		// and open.
		assertEquals(Arrays.asList("light_close", "window_close"), ControlTest.images(c, 0, 2));
	}

	@Test
	public void unsettingEveryDeviceEmptiesTheScene() throws Exception {
		SceneActivity scene = scene(2, R.id.activity_scene_home); // 回家
		// Unsetting the scene's only device, the light, leaves zero devices, and the button drops
		// its count.
		choose(scene, scene.findViewById(R.id.activity_scene_list), 0, 2);
		Button snd = scene.findViewById(R.id.activity_scene_snd);
		assertEquals("一键设置", snd.getText().toString());
		snd.performClick();
		waitToast("设置情景0个设备");
		// Sending a scene with zero devices removes the scene from the gateway altogether.
		assertTrue(waitFor(() -> !gateway.scenes.containsKey(2)));
	}
}
