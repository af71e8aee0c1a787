/*
 * Robolectric base for the app's screen tests. Before each test it clears the app's singletons,
 * points the server address at loopback, reports a connected wifi network and starts a HomeGateway
 * with fixed credentials; after each test it closes the app's link and stops that gateway. The
 * helpers drive the app as a user would, through login, wheel taps, tabs and toasts, and waitFor
 * idles the main looper in a loop so work posted from other threads lands before a test reads the
 * views.
 */
package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evbevio.data.DataInfo;
import com.evbevio.data.DatabaseHelper;
import com.evbevio.socket.TestSocket;
import com.evbevio.ui.TurnplateView;
import com.evbevio.util.DisplayUtil;
import com.evbevio.socket.WifiLinking;
import com.hb.tls.TestTls;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.HomeGateway;

/**
 * Base of the app tests: the stand-in gateway on loopback, the device on wifi at 127.0.0.1 (so
 * discovery goes to 127.0.0.255), the cloud server setting pointed at 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	static final String USER = "admin", PASSWORD = "123456";
	static final int CAMERA_PORT = 8090;

	HomeGateway gateway;
	Context context;

	@Before
	public void startGateway() throws Exception {
		// Clearing each static instance field by reflection gives every test a fresh database
		// helper, link and socket instead of ones left by an earlier test.
		for (Class<?> c : new Class<?>[] { DatabaseHelper.class, WifiLinking.class, TestSocket.class })
			setStatic(c, "instance", null);
		TestTls.emptyTls();
		// Set before the gateway starts and before any screen reads it.
		DataInfo.SERVER_IP = "127.0.0.1";
		context = RuntimeEnvironment.getApplication();
		wifi(true);
		// The credentials match USER and PASSWORD, which mainScreen logs in with.
		gateway = HomeGateway.start(USER, PASSWORD, CAMERA_PORT);
	}

	@After
	public void stopGateway() {
		WifiLinking.getInstance(context).exit();
		gateway.stop();
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Wifi up at 127.0.0.1, or no network at all. */
	void wifi(boolean on) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null leaves the app with no active network at all; true gives a connected wifi network.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		shadowOf(cm).setBackgroundDataSetting(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The wifi address is set in both cases; only the active network changes.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Runs the main looper until the condition holds (ten seconds at most). */
	static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs everything already posted to the main looper before the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			T t = condition.call();
			// Returns as soon as the result is non-null and not Boolean.FALSE, so one helper
			// serves both boolean conditions and lookups. On timeout it returns the last result,
			// possibly null or false, and leaves the caller to assert.
			if ((t != null && !Boolean.FALSE.equals(t)) || System.currentTimeMillis() > end)
				return t;
			// The short sleep lets background threads move on between polls.
			Thread.sleep(20);
		}
	}

	/** Waits for a toast with this text. */
	static void waitToast(final String text) throws Exception {
		// Only the latest toast is compared, so a matching toast already replaced by a later one
		// is missed.
		assertNotNull("toast " + text, waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null));
	}

	/** Waits for the door dialog with this title (R.array.opendoorway). */
	static Dialog doorDialog(String title) throws Exception {
		Dialog d = waitFor(() -> {
			Dialog l = ShadowDialog.getLatestDialog();
			// String.valueOf turns the CharSequence title, or null, into text for the comparison.
			return l != null && title.equals(String.valueOf(shadowOf(l).getTitle())) ? l : null;
		});
		assertNotNull("door dialog " + title, d);
		return d;
	}

	/** Fills the login screen of the app's start and presses 登录; mode 1 LAN, 2 remote. */
	static LoginActivity login(String user, String password, int mode) throws Exception {
		// The cast requires the app to start on the login screen. Mode 1 ticks only hide_login,
		// mode 2 only silence_login, any other mode neither.
		LoginActivity login = (LoginActivity) StartApp.launch();
		((EditText) login.findViewById(R.id.accounts)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((CheckBox) login.findViewById(R.id.hide_login)).setChecked(mode == 1);
		((CheckBox) login.findViewById(R.id.silence_login)).setChecked(mode == 2);
		// Returns straight after the click; callers wait for the next screen through next.
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** The activity that this one started, created and resumed. */
	static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		// Waits for an Intent started by the source activity; after ten seconds null fails the
		// assertion below.
		Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
		assertNotNull("no screen opened", intent);
		// Comparing class names makes a wrong screen fail with the name of the one that opened.
		if (!intent.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("opened " + intent.getComponent().getClassName());
		// Robolectric does not create started activities itself, so a new instance is built from
		// the captured Intent and taken through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A LAN login from the app's start, leaving the main screen. */
	MainActivity mainScreen() throws Exception {
		return next(login(USER, PASSWORD, 1), MainActivity.class);
	}

	/** Taps item i (MainActivity's ITEM_ order) of the main screen's wheel; gives the screen it opened. */
	static <T extends Activity> T menu(MainActivity main, int item, Class<T> cls) throws Exception {
		View wheel = find(main.getWindow().getDecorView(), TurnplateView.class);
		int[] size = DisplayUtil.getScreenSize(main);
		// Mirrors TurnplateView's item position, using radius 110 below 380 px width and 160
		// otherwise, about the screen centre. On a 480 px wide screen r ≈ 106.7, so item 2 lies
		// about 92 px right of centre and 53 px below it.
		float r = (size[0] < 380 ? 110 : 160) * 2 / 3f;
		float x = size[0] / 2 + r * (float) Math.sin(Math.PI * item / 3);
		float y = size[1] / 2 - r * (float) Math.cos(Math.PI * item / 3);
		// A DOWN and an UP at the same point, because the wheel reports only when both land on the
		// same item.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// A null class taps without waiting for any screen.
		return cls == null ? null : next(main, cls);
	}

	/** Opens tab i of System (rooms, devices, phones, password, sync, remote switch, time, infrared). */
	<T extends Activity> T systemTab(int tab, Class<T> cls) throws Exception {
		return tab(menu(mainScreen(), 2, SystemActivity.class), tab, cls);
	}

	/** Taps tab i of the System screen; gives the screen it opened. */
	static <T extends Activity> T tab(SystemActivity system, int i, Class<T> cls) throws Exception {
		((ViewGroup) system.findViewById(R.id.gallerylayout)).getChildAt(i).performClick();
		return next(system, cls);
	}

	/** Opens System and synchronises as a user does; gives the System screen. */
	static SystemActivity synced(MainActivity main) throws Exception {
		SystemActivity system = menu(main, 2, SystemActivity.class);
		// Tab 4 is the sync screen; its button starts the sync, and the test waits for the
		// completion toast.
		tab(system, 4, SynchronizationActivity.class).findViewById(R.id.system_synchronism_btn).performClick();
		waitToast("同步完成");
		return system;
	}

	/** Stores the gateway's rooms and devices in the app's database, with this state (null: the gateway's own). */
	void storeGatewayDevices(byte[] state) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		for (Map.Entry<Integer, String> r : gateway.rooms.entrySet())
			db.InsertRoom(r.getKey(), r.getValue());
		for (Map.Entry<Integer, HomeGateway.Device> e : gateway.devices.entrySet()) {
			HomeGateway.Device d = e.getValue();
			// With state null each device gets its own copy of the gateway's bytes; a given array
			// is passed to every device as it is.
			db.RecInsertDeviceState(e.getKey(), d.room, gateway.rooms.get(d.room), DataInfo.DEVICE_TYPE.get(d.type),
					state == null ? d.state.clone() : state);
		}
	}

	/** The first view of this class in the tree. */
	static <V extends View> V find(View view, Class<V> cls) {
		// Depth-first in child order, with a view checked before its children, so the first match
		// in that order wins.
		if (cls.isInstance(view))
			return cls.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V v = find(((ViewGroup) view).getChildAt(i), cls);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The packets that reached the gateway with this command byte. */
	int sent(int command) {
		int n = 0;
		for (byte[] p : gateway.received())
			if ((p[4] & 0xFF) == command)
				n++;
		return n;
	}
}
