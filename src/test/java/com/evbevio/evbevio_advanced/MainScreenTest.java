/*
 * Opens the main screen through AppRun and checks its menu wheel, the scene gallery and the
 * two-step back exit. The exit test swaps in a SecurityManager that turns System.exit into an
 * exception. That lets the test survive the exit and then see the activity finishing and the stub
 * gateway dropping its client link.
 */
package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.HomeGateway;

/** The main screen's menu, scene gallery and exit. */
public class MainScreenTest extends AppRun {

	@Test
	public void wheelOpensEachScreen() throws Exception {
		MainActivity main = mainScreen();
		menu(main, 0, ControlActivity.class);
		menu(main, 1, VideoActivity.class);
		menu(main, 2, SystemActivity.class);
		menu(main, 3, SceneActivity.class);
		menu(main, 4, AlarmActivity.class);
		// Item 5 opens no activity and shows a weather toast instead.
		menu(main, 5, null);
		waitToast("暂不支持此区域天气预报");
	}

	@Test
	public void systemTabOpensRooms() throws Exception {
		assertEquals(RoomActivity.class, systemTab(0, RoomActivity.class).getClass());
	}

	@Test
	public void galleryPicturesRunScenesOneToSix() throws Exception {
		ViewGroup gallery = (ViewGroup) mainScreen().findViewById(R.id.gallery);
		for (int i = 0; i < 6; i++) {
			View v = gallery.getChildAt(i);
			// Each tap lands at a picture's centre, with down and up 10 ms apart.
			float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
			gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			gallery.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		}
		waitFor(() -> sent(16) == 6);
		List<Integer> scenes = new ArrayList<Integer>();
		// Byte 6 of each packet whose byte 4 is 16 gives the scene, in tap order.
		for (byte[] p : gateway.received())
			if (p[4] == 16)
				scenes.add((int) p[6]);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), scenes);
	}

	@Test
	public void backTwiceExitsAndClosesTheLink() throws Exception {
		MainActivity main = mainScreen();
		// Reads the stub's private client list by reflection to count open links; there is one
		// after login.
		Field f = HomeGateway.class.getDeclaredField("clients");
		f.setAccessible(true);
		List<?> links = (List<?>) f.get(gateway);
		assertEquals(1, links.size());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		waitToast("再按一次返回键退出云栖家");
		SecurityManager old = System.getSecurityManager();
		// checkPermission allows everything so that only exit is blocked, and the old manager is
		// restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		assertTrue(main.isFinishing());
		// The links list is the stub's live field, so waiting on it sees the link close.
		assertTrue(waitFor(() -> links.isEmpty()));
	}

	@Test
	public void registerButtonOpensMainScreen() throws Exception {
		LoginActivity login = (LoginActivity) StartApp.launch();
		login.findViewById(R.id.regist).performClick();
		next(login, MainActivity.class);
		assertTrue(login.isFinishing());
	}
}
