/*
 * Runs the login screen against the stub gateway and some hand-made sockets. login() from AppRun
 * fills the fields and picks a mode, where 1 is LAN, 2 is remote and 0 is none chosen. next()
 * waits for the following activity, and the tests then check toasts, the database and what the
 * gateway received. Some tests stop the gateway to see how the app reports a missing or silent
 * peer.
 */
package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.EditText;

import com.evbevio.data.DataInfo;
import com.evbevio.data.DatabaseHelper;
import com.evbevio.socket.TestSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/** The login screen in LAN and remote mode. */
public class LoginTest extends AppRun {

	@Test
	public void startShowsLoginScreen() throws Exception {
		LoginActivity login = (LoginActivity) StartApp.launch();
		assertTrue(login.findViewById(R.id.accounts) instanceof EditText);
		assertTrue(login.findViewById(R.id.password) instanceof EditText);
		assertTrue(login.findViewById(R.id.login).isShown());
	}

	@Test
	public void lanLoginOpensMainScreenAndRemembersUserAndMode() throws Exception {
		LoginActivity login = login(USER, PASSWORD, 1);
		((CheckBox) login.findViewById(R.id.auto_save_password)).setChecked(true);
		// With the checkbox ticked, the user, password and mode are saved. A second launch then
		// fills in the account and ticks hide_login.
		next(login, MainActivity.class);
		assertEquals(1, sent(0x50));
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		assertEquals(1, db.queryMode());
		assertEquals(Arrays.asList(USER, PASSWORD), db.queryUser());
		LoginActivity again = (LoginActivity) StartApp.launch();
		assertEquals(USER, ((EditText) again.findViewById(R.id.accounts)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.hide_login)).isChecked());
	}

	@Test
	public void lanWrongPasswordAndNoGateway() throws Exception {
		login(USER, "999", 1);
		waitToast("密码输入不正确");
		ShadowToast.reset();
		login(USER, "12345678901234", 1); // 14 bytes: more than a 24-byte packet holds
		waitToast("密码输入不正确");
		gateway.stop();
		login(USER, PASSWORD, 1);
		waitToast("内网无连接");
	}

	@Test
	public void severalGatewaysToChooseFromAndSilentOneTimesOut() throws Exception {
		// The stub gateway is stopped so that this test's own sockets can take its port.
		gateway.stop();
		final Socket[] accepted = new Socket[1];
		try (DatagramSocket udp = new DatagramSocket(TestSocket.PORT); ServerSocket tcp = new ServerSocket(TestSocket.PORT)) {
			// Answers the first discovery datagram twice, giving two entries in the chooser. It
			// then accepts a TCP link and never replies on it.
			new Thread(() -> {
				try {
					DatagramPacket p = new DatagramPacket(new byte[24], 24);
					udp.receive(p);
					for (int i = 0; i < 2; i++)
						udp.send(new DatagramPacket(new byte[24], 24, p.getSocketAddress()));
					accepted[0] = tcp.accept();
				} catch (IOException e) {
				}
			}).start();
			login(USER, PASSWORD, 1);
			ListView list = waitFor(() -> {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() ? (ListView) d.findViewById(R.id.lvIp) : null;
			});
			assertEquals(2, list.getAdapter().getCount());
			long t = System.currentTimeMillis();
			shadowOf(list).performItemClick(0);
			// The click must return within two seconds, so the connection attempt cannot block the
			// main thread. The timeout later arrives as a toast.
			assertTrue("the tap waits for no network", System.currentTimeMillis() - t < 2000);
			waitToast("连接超时");
		}
	}

	@Test
	public void emptyFieldsAndNoModeAreRefused() throws Exception {
		login("", PASSWORD, 1);
		waitToast("请输入账号");
		login(USER, "", 1);
		waitToast("请输入密码");
		login(USER, PASSWORD, 0);
		waitToast("请选择联网模式");
		// None of the refused attempts sends anything to the gateway.
		assertEquals(0, gateway.received().size());
	}

	@Test
	public void remoteLoginOpensMainScreen() throws Exception {
		DatabaseHelper.getInstance(context).InsertRoom(3, "厨房");
		// Gives every media source a 1000 ms duration so the alarm sound can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		next(login(USER, PASSWORD, 2), MainActivity.class);
		assertEquals(2, DataInfo.netMode);
		assertFalse(((MainApplication) context).getInstance(context) == null);
		gateway.pushAlarm(18); // the cloud link gets pushes right after its login
		waitToast("厨房:烟感正在报警");
	}

	@Test
	public void remoteLoginRefusedOrWithoutNetwork() throws Exception {
		login(USER, "bad", 2);
		waitToast("用户名或密码不正确");
		// With wifi off, remote mode reports that there is no mobile network.
		wifi(false);
		login(USER, PASSWORD, 2);
		waitToast("3G网络无连接");
	}
}
