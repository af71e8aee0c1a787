/*
 * Drives the three alarm screens against the gateway started by AppRun: alarm records listed and
 * deleted, alarm links read, edited and sent back, and sensors armed and disarmed. Each test seeds
 * the gateway's alarms, links or enable values, opens its screen through alarmScreen, acts through
 * clicks, popups and touch events, then waits for the gateway's maps and the views to show the
 * outcome.
 */
package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevio.ui.SlipButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/** Alarm messages, alarm links, sensor enabling. Sensors are ids 18..26 (26 天气). */
public class AlarmTest extends AppRun {

	@Test
	public void messagesQueriedListedDeleted() throws Exception {
		// One alarm record for sensor 18 is queued before the screen opens; the expected row text
		// below shows how it is rendered.
		gateway.alarms.add(new int[] { 18, 18, 3, 2024, 5, 6, 7, 8, 9 });
		AlarmMessageActivity screen = alarmScreen(R.id.activity_alarm_message, AlarmMessageActivity.class);
		TextView tip = screen.findViewById(R.id.activity_alarmmessage_tip);
		ListView list = screen.findViewById(R.id.activity_alarmmessage_list);
		// waitFor returns the text only once it matches, so a timeout compares against null and
		// fails.
		assertEquals("报警信息1条", waitFor(() -> tip.getText().toString().equals("报警信息1条") ? "报警信息1条" : null));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("ID:18 设备名:烟感|房间:厨房|2024-05-06|07:08:09", text(row, R.id.activity_alarmmessage_list_device)
				+ "|" + text(row, R.id.activity_alarmmessage_list_room) + "|" + text(row, R.id.activity_alarmmessage_list_call_time_1)
				+ "|" + text(row, R.id.activity_alarmmessage_list_call_time_2));
		screen.findViewById(R.id.activity_alarmmessage_delete).performClick();
		// The delete click must empty the gateway's alarm list; the screen's list and tip count
		// are then checked to follow.
		assertTrue(waitFor(() -> gateway.alarms.isEmpty()));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("报警信息0条", tip.getText().toString());
	}

	@Test
	public void weatherLinkReadSetAndSent() throws Exception {
		// Link keys put the sensor id times 256 plus a second number: 26*256+3 = 6659, the same
		// shape as 18*256+1 below.
		int rain = 26 * 256 + 3;
		// The link starts with one entry, under key 6, holding {1, 1}.
		gateway.links.put(rain, new ConcurrentSkipListMap<>(Map.of(6, new byte[] { 1, 1 })));
		AlarmlinkActivity screen = alarmScreen(R.id.activity_alarm_link, AlarmlinkActivity.class);
		Button sensor = screen.findViewById(R.id.alarm_link_sensor), type = screen.findViewById(R.id.alarm_link_sensor_type),
				snd = screen.findViewById(R.id.activity_scene_snd);
		assertEquals("烟感 报警", sensor.getText() + " " + type.getText());
		sensor.performClick();
		// Position 8 of the sensor popup is the ninth sensor, which the assertion shows as 天气.
		pick(8);
		assertEquals("天气 晴朗", sensor.getText() + " " + type.getText());
		type.performClick();
		pick(2);
		assertEquals("下雨", type.getText().toString());
		// The count in the button reflects the one entry read back for the chosen sensor and type.
		waitFor(() -> snd.getText().toString().equals("一键设置（1）"));
		ListView list = screen.findViewById(R.id.activity_alarm_link_list);
		// Row 5 is built straight through the adapter, so it is checked even if the ListView has
		// not laid it out.
		View plug = list.getAdapter().getView(5, null, list);
		assertEquals("插座 开", text(plug, R.id.activity_scene_list_name) + " " + text(plug, R.id.activity_scene_list_btn));
		// Changing row 0 through its popup adds a second entry to the count.
		list.getChildAt(0).findViewById(R.id.activity_scene_list_btn).performClick();
		pick(1);
		assertEquals("一键设置（2）", snd.getText().toString());
		snd.performClick();
		waitToast("设置报警联动2个设备");
		waitFor(() -> gateway.links.get(rain) != null && gateway.links.get(rain).size() == 2);
		// Both entries must reach the gateway: the new one under key 1 and the first one under key
		// 6, unchanged.
		assertArrayEquals(new byte[] { 0, 1 }, gateway.links.get(rain).get(1));
		assertArrayEquals(new byte[] { 1, 1 }, gateway.links.get(rain).get(6));
	}

	@Test
	public void sensorsReadArmedDisarmed() throws Exception {
		// Robolectric's MediaPlayer needs media info for each data source; this supplies a 1000 ms
		// one for every source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		gateway.sensorEnabled.put(19, 1); // 0 armed, 1 disarmed
		// One link under sensor 18 (entry 1, {0, 1}) and one under sensor 19 (entry 6, {1, 1}).
		gateway.links.put(18 * 256 + 1, new ConcurrentSkipListMap<>(Map.of(1, new byte[] { 0, 1 })));
		gateway.links.put(19 * 256 + 1, new ConcurrentSkipListMap<>(Map.of(6, new byte[] { 1, 1 })));
		AlarmEnabledActivity screen = alarmScreen(R.id.activity_alarm_enable, AlarmEnabledActivity.class);
		// The tip counts the nine sensors, ids 18 to 26.
		assertEquals("传感器设备一共9个", text(screen.getWindow().getDecorView(), R.id.activity_alarmenabled_tip));
		ListView list = screen.findViewById(R.id.activity_alarmenabled_list);
		// Sensor 18 has no enable value put and shows on; 19 was put at 1 and shows off.
		waitFor(() -> list.getChildCount() > 1 && "18 on, 19 off".equals(switches(list)));
		assertEquals("18 on, 19 off", switches(list));
		// An UP alone toggles a SlipButton, so each switch flips and reports its new state.
		for (int i = 0; i < 2; i++)
			find(list.getChildAt(i), SlipButton.class).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The flips must reach the gateway as 18 set to 1 and 19 set to 0, swapping their earlier
		// states.
		assertTrue(waitFor(() -> gateway.sensorEnabled.get(18) == 1 && gateway.sensorEnabled.get(19) == 0));
		// only the armed sensor's alarm runs its link
		gateway.pushAlarm(18);
		gateway.pushAlarm(19);
		// Sensor 19's link sets entry 6's state[0] to 1, while entry 1 keeps 0 because sensor 18
		// is now disarmed.
		assertTrue(waitFor(() -> gateway.devices.get(6).state[0] == 1));
		assertEquals(0, gateway.devices.get(1).state[1]);
	}

	/** The first two sensors' switches as shown: "18 on, 19 off". */
	private static String switches(ListView list) throws Exception {
		// isChecked is private, so reflection reads the state each switch draws.
		Field f = SlipButton.class.getDeclaredField("isChecked");
		f.setAccessible(true);
		String s = "";
		for (int i = 0; i < 2; i++)
			s += (i == 0 ? "" : ", ") + (18 + i) + (f.getBoolean(find(list.getChildAt(i), SlipButton.class)) ? " on" : " off");
		return s;
	}

	/** The gateway's rooms and devices put into the app's database, a login, Alarm, then one of its buttons. */
	private <T extends Activity> T alarmScreen(int button, Class<T> cls) throws Exception {
		// null keeps each device's own gateway state rather than one shared array.
		storeGatewayDevices(null);
		// Item 4 of the wheel opens the alarm screen.
		AlarmActivity alarm = menu(mainScreen(), 4, AlarmActivity.class);
		alarm.findViewById(button).performClick();
		return next(alarm, cls);
	}

	/** Picks an entry of the popup list shown last. */
	private void pick(int position) {
		// The popup is found as the application shadow's latest PopupWindow, so pick must follow
		// the click that opened it.
		View popup = shadowOf((Application) context).getLatestPopupWindow().getContentView();
		ListView list = popup.findViewById(R.id.scene_popup_sort);
		list.performItemClick(null, position, position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
