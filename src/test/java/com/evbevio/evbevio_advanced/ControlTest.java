/*
 * Drives the Control screen under Robolectric against the stub gateway inherited from AppRun.
 * control() stores the gateway's rooms and devices and opens the screen from the main menu. The
 * tests then read each grid cell's drawable resource name, tap cells, switch rooms through the
 * CoverFlow and press dialog buttons. Screen checks go through waitFor because device states come
 * back from the gateway on another thread. Tests that change the gateway's devices or rooms do so
 * before calling control(), so the changed data is what gets stored.
 */
package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevio.data.DatabaseHelper;
import com.evbevio.ui.CoverFlow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.HomeGateway;

/** Control. Gateway rooms 1 客厅, 2 卧室, 3 厨房; device t has type t and room (t-1)%3+1. */
public class ControlTest extends AppRun {

	/** Stores the gateway's rooms and devices as a synchronisation does (states unknown) and opens Control. */
	ControlActivity control() throws Exception {
		storeGatewayDevices(new byte[] { (byte) 0xE8, (byte) 0xE8 });
		return menu(mainScreen(), 0, ControlActivity.class);
	}

	/**
	 * Builds a fresh cell for each position through the grid's adapter rather than reading
	 * on-screen children, so cells outside the visible area are covered too. The loop stops at the
	 * adapter count, so asking past the end gives a shorter list instead of an exception. Each
	 * name is the entry name of the resource id that the shadow recorded for the cell's drawable,
	 * such as light_close.
	 */
	static List<String> images(ControlActivity c, int from, int n) {
		GridView grid = (GridView) c.findViewById(R.id.control_gridview);
		List<String> list = new ArrayList<String>();
		for (int i = from; i < from + n && i < grid.getAdapter().getCount(); i++) {
			ImageView iv = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.gridview_item_iv);
			list.add(c.getResources().getResourceEntryName(shadowOf(iv.getDrawable()).getCreatedFromResId()));
		}
		return list;
	}

	/** Waits until the grid's cells from this one show these images. */
	static void see(ControlActivity c, int from, String... images) throws Exception {
		List<String> want = Arrays.asList(images);
		// If waitFor gives up without a match, the assertion after it still reports the expected
		// and actual lists.
		waitFor(() -> images(c, from, want.size()).equals(want));
		assertEquals(want, images(c, from, want.size()));
	}

	static void tap(ControlActivity c, int cell) {
		GridView grid = (GridView) c.findViewById(R.id.control_gridview);
		// Position and id are both the cell index, and getChildAt treats it as a child index, so
		// this relies on the first visible child being position 0.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
	}

	static void room(ControlActivity c, int position) {
		((CoverFlow) c.findViewById(R.id.control_coverflow)).setSelection(position);
	}

	/**
	 * Returns the dialog after the press so a caller can still inspect its other views.
	 */
	static Dialog dialog(int button) throws Exception {
		Dialog d = waitFor(() -> ShadowDialog.getLatestDialog());
		d.findViewById(button).performClick();
		return d;
	}

	@Test
	public void roomsShowTheirDevicesWithStatesAndATapTogglesALight() throws Exception {
		ControlActivity c = control();
		CoverFlow rooms = (CoverFlow) c.findViewById(R.id.control_coverflow);
		assertEquals(3, rooms.getCount());
		assertEquals("厨房", ((TextView) rooms.getChildAt(2).findViewById(R.id.tv)).getText().toString());
		// Room 1 holds ids 1, 4, 7, 10, 13 and 16 onward, since room is (t-1)%3+1. Switch 13 takes
		// two cells, one per key, so the seven cells are devices 1, 4, 7, 10, 13, 13 and 16.
		see(c, 0, "light_close", "window_close", "alarm_socket_close", "exhaust_close", "light_close", "light_close", "temp_open");
		tap(c, 0);
		see(c, 0, "light_on");
		// The gateway's own state for device 1 changes, so the tap went out as a command and did
		// not only swap the image.
		assertEquals(1, gateway.devices.get(1).state[1]);
		room(c, 2);
		// Room 3 gives door 3, plug 6 and gas 9, then one key for switch 12 and three keys for
		// switch 15.
		see(c, 0, "door_close", "plug_close", "gas_close", "light_close", "light_close", "light_close", "light_close");
	}

	@Test
	public void switchKeysFollowTheirBitAndTapsToggleByKind() throws Exception {
		// Set before control() so that device 7's stored state carries this value, which the grid
		// shows as alarm_socket_null.
		gateway.devices.get(7).state[1] = (byte) 0xE8;
		ControlActivity c = control();
		see(c, 2, "alarm_socket_null");
		tap(c, 2);
		tap(c, 3);
		see(c, 3, "exhaust_open");
		// 开关II (13) reports key 2 on, key 1 off
		gateway.push(new byte[] { (byte) 0xFF, (byte) 0xFE, 21, 13, 33, 0, 1, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		// Cells 4 and 5 are the two keys of device 13 in key order, so the push lights only the
		// second cell.
		see(c, 4, "light_close", "light_on");
		room(c, 2);
		see(c, 0, "door_close", "plug_close");
		tap(c, 0);
		tap(c, 1);
		see(c, 0, "door_open", "plug_open");
		// A second tap on the plug returns it to closed, so it toggles on each tap.
		tap(c, 1);
		see(c, 1, "plug_close");
		assertEquals(2, sent(0x28));
	}

	@Test
	public void openCloseStopDialogs() throws Exception {
		ControlActivity c = control();
		see(c, 1, "window_close");
		tap(c, 1);
		// A window opens a dialog instead of toggling; its open button turns the window image
		// open.
		dialog(R.id.dialog_open);
		see(c, 1, "window_open");
		dialog(R.id.dialog_suspend);
		// After the pause button, device 4 at the gateway reads 2 in both state bytes.
		waitFor(() -> gateway.devices.get(4).state[0] == 2);
		assertEquals(2, gateway.devices.get(4).state[1]);
		room(c, 2);
		see(c, 2, "gas_close");
		tap(c, 2);
		// The gas valve's dialog hides the pause button, so only open and close are offered.
		assertEquals(View.GONE, dialog(R.id.dialog_open).findViewById(R.id.dialog_suspend).getVisibility());
		see(c, 2, "gas_open");
	}

	@Test
	public void allLightsSwitchAndEmptyRoom() throws Exception {
		gateway.rooms.put(4, "书房");
		gateway.rooms.put(5, "厅");
		ControlActivity c = control();
		CoverFlow rooms = (CoverFlow) c.findViewById(R.id.control_coverflow);
		// Position 4 is built through the adapter because it may not be on screen.
		assertEquals("厅", ((TextView) rooms.getAdapter().getView(4, null, rooms).findViewById(R.id.tv)).getText().toString());
		see(c, 0, "light_close");
		View slip = c.findViewById(R.id.control_splitbutton);
		// A down and an up at the same point 10 ms apart count as a tap on the slide switch, which
		// lights the room's lights.
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		see(c, 0, "light_on");
		assertEquals(1, sent(35));
		room(c, 3);
		// In the empty room 4 the switch keeps its space but is hidden, and the grid has no cells.
		waitFor(() -> slip.getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, slip.getVisibility());
		assertEquals(0, ((GridView) c.findViewById(R.id.control_gridview)).getCount());
	}

	@Test
	public void doorPushShowsCameraSnapshotAndOpensTheDoor() throws Exception {
		// A camera record at the local CAMERA_PORT with the stub's credentials lets the door
		// dialog fetch a snapshot.
		DatabaseHelper.getInstance(context).InsertMonitoring("门口", "127.0.0.1:" + CAMERA_PORT, HomeGateway.cameraUser,
				HomeGateway.cameraPassword);
		ControlActivity c = control();
		see(c, 0, "light_close");
		gateway.pushDoor(3, (byte) 3);
		Dialog d = doorDialog("有人请求开门");
		ImageView image = (ImageView) d.findViewById(R.id.door_image);
		// The snapshot is recognised by its decoded width of 160 pixels.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);
		assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		d.findViewById(R.id.btn_open_sure).performClick();
		doorDialog("门已打开");
		// Confirming leaves the gateway's door device 3 with state[0] equal to 1.
		assertEquals(1, gateway.devices.get(3).state[0]);
	}
}
