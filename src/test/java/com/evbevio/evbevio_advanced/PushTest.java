/*
 * Logs in to the main screen and has the stub gateway push alarms, door requests, error packets
 * and a dropped link. The tests then check toasts, sound, vibration, dialogs and the commands sent
 * back. The rooms and cameras they need are written to the database before the main screen opens.
 */
package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.evbevio.data.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import stub.HomeGateway;

/** What the gateway pushes while the user is logged in. */
public class PushTest extends AppRun {

	@Test
	public void alarmAndLowVoltageWarnWithSoundAndVibration() throws Exception {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		db.InsertRoom(1, "客厅");
		db.InsertRoom(3, "厨房");
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Collects every MediaPlayer created so that the test can check the latest one is playing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		mainScreen();
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		gateway.pushAlarm(18);
		waitToast("厨房:烟感正在报警");
		assertTrue(players.get(players.size() - 1).isPlaying());
		// Each warning vibrates for 2000 ms, and reset clears the reading before the next warning.
		assertEquals(2000, shadowOf(vib).getMilliseconds());
		shadowOf(vib).reset();
		gateway.pushLowVoltage(19);
		waitToast("客厅:二氧化碳正在低电压报警");
		assertEquals(2000, shadowOf(vib).getMilliseconds());
		// an alarm of a type number that the app does not know
		gateway.push(new byte[] { (byte) 0xFF, (byte) 0xFE, 21, 40, 48, 0, 3, 0, 0, 0, 99, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		// With an unknown type the message keeps the room but drops the device name.
		waitToast("厨房:正在报警");
	}

	@Test
	public void doorRequestOpensDialogThatOpensTheDoor() throws Exception {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		db.RecInsertDeviceState(3, 3, "厨房", "门", new byte[2]);
		try (ServerSocket camera = new ServerSocket(0)) { // a camera that hangs up on each request after 3 s
			db.InsertMonitoring("门口", "127.0.0.1:" + camera.getLocalPort(), "admin", "admin");
			new Thread(() -> {
				try {
					while (true)
						try (Socket s = camera.accept()) {
							Thread.sleep(3000);
						}
				} catch (Exception e) {
				}
			}).start();
			mainScreen();
			gateway.pushDoor(3, (byte) 3);
			long t = System.currentTimeMillis();
			doorDialog("有人请求开门").findViewById(R.id.btn_open_sure).performClick();
			// The confirmation must work within two seconds while the camera still stalls for 3 s,
			// so the snapshot fetch must not hold up the dialog.
			assertTrue("the dialog waits for no snapshot", System.currentTimeMillis() - t < 2000);
		}
		doorDialog("门已打开");
		assertEquals(1, sent(0x25));
		assertEquals(1, gateway.devices.get(3).state[0]);
	}

	@Test
	public void errorPacketsWeatherAndPasswordAnswer() throws Exception {
		mainScreen();
		// Type 26's alarm toast must not appear; this is checked once the error packet's toast has
		// shown.
		gateway.pushAlarm(26);
		byte[] p = new byte[24];
		p[0] = (byte) 0xFF;
		p[1] = (byte) 0xFE;
		p[2] = 21;
		p[4] = 4;
		p[10] = 1;
		gateway.push(p);
		waitToast("数据同步错误，请检查网络环境重新同步！");
		assertFalse(ShadowToast.showedToast("天气正在报警"));
		// The same packet with byte 3 set to 0x50 makes the app report a reconnection.
		p[3] = 0x50;
		gateway.push(p);
		waitToast("已重新与服务器连接!");
	}

	@Test
	public void lostLanLinkConnectsAgainWithTheLoginPassword() throws Exception {
		storeGatewayDevices(null);
		MainActivity main = mainScreen();
		gateway.stop();
		waitToast("与服务器断开!");
		// A new stub with the same credentials and camera port lets the app reconnect with the
		// password kept from login. After that, a tap still reaches the new gateway.
		gateway = HomeGateway.start(USER, PASSWORD, CAMERA_PORT);
		waitToast("已重新与服务器连接!");
		ControlActivity c = menu(main, 0, ControlActivity.class);
		ControlTest.see(c, 0, "light_close");
		ControlTest.tap(c, 0);
		assertTrue(waitFor(() -> gateway.devices.get(1).state[1] == 1));
	}
}
