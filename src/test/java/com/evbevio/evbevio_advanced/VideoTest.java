/*
 * Tests the cameras screen against a camera served on the loopback address. It covers adding,
 * rejecting and deleting cameras, LAN snapshot frames, pan and tilt commands, saving a frame as a
 * PNG, switching cameras with a fling, and frames relayed through the server connection.
 * VideoActivity.bitmap is static, so it is cleared before each test, and the snapshot polling task
 * is stopped after each test so it cannot feed frames into the next one.
 */
package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evbevio.data.DataInfo;
import com.evbevio.data.DatabaseHelper;
import com.evbevio.util.DataUtil;
import com.evbevio.util.VideoTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The cameras list, LAN snapshots, pan/tilt, saving a frame, fling, remote frames. */
public class VideoTest extends AppRun {
	/**
	 * The loopback address and CAMERA_PORT, in the host:port form the add dialog's address field
	 * takes.
	 */
	static final String CAMERA = "127.0.0.1:" + CAMERA_PORT;

	@Before
	public void noFrame() {
		// The field is static and survives between tests. Without this reset, waitFrame could pass
		// on a bitmap left by an earlier test.
		VideoActivity.bitmap = null;
	}

	/** Ends the LAN snapshot polling, which would outlive the test. */
	@After
	public void stopPolling() throws Exception {
		// The task field is private, so reflection reads it from the instance that getInstance
		// returns. A null task means polling never started.
		Field f = DataUtil.class.getDeclaredField("task");
		f.setAccessible(true);
		VideoTask task = (VideoTask) f.get(((MainApplication) context).getInstance(context));
		if (task != null)
			task.bool = false;
	}

	/** Fills the add dialog and presses 添加. */
	static void add(VideoActivity video, String name, String address, String user, String pwd) {
		video.findViewById(R.id.video_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_video_describe_et)).setText(name);
		((EditText) d.findViewById(R.id.dialog_video_address_et)).setText(address);
		((EditText) d.findViewById(R.id.dialog_video_user_et)).setText(user);
		((EditText) d.findViewById(R.id.dialog_video_pwd_et)).setText(pwd);
		d.findViewById(R.id.dialog_video_add).performClick();
	}

	static void tap(VideoActivity video, int row) throws Exception {
		ListView list = (ListView) video.findViewById(R.id.video_list);
		// waitFor yields the row view once it is laid out, and performItemClick passes that view
		// on as the clicked one.
		list.performItemClick(waitFor(() -> list.getChildAt(row)), row, row);
	}

	/** The screen shows the camera's 160x120 frame. */
	static void waitFrame(VideoActivity video) throws Exception {
		ImageView iv = (ImageView) video.findViewById(R.id.video_move_frame_iv);
		// Both conditions are needed: the static bitmap exists, and the ImageView shows that very
		// instance rather than an older one.
		assertTrue("no frame", waitFor(() -> VideoActivity.bitmap != null && iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap() == VideoActivity.bitmap));
		// 160 is the width of the frames the camera serves.
		assertEquals(160, VideoActivity.bitmap.getWidth());
	}

	@Test
	public void lanCameraShowsFramesPansAndSaves() throws Exception {
		VideoActivity video = menu(mainScreen(), 1, VideoActivity.class);
		add(video, "客厅", CAMERA, "admin", "admin");
		waitToast("已添加");
		assertEquals(1, DatabaseHelper.getInstance(context).queryMonitoring().size());
		tap(video, 0);
		waitFrame(video);
		video.findViewById(R.id.video_move_frame_jump).performClick();
		Dialog pad = ShadowDialog.getLatestDialog();
		pad.findViewById(R.id.video_dialog_below).performClick();
		assertTrue(waitFor(() -> gateway.cameraCommand == 2));
		pad.findViewById(R.id.video_dialog_above).performClick();
		assertTrue(waitFor(() -> gateway.cameraCommand == 0));
		// ALBUM_PATH is pointed at external storage so the saved file can be listed from here.
		DataInfo.ALBUM_PATH = Environment.getExternalStorageDirectory() + "/evbevio/";
		pad.findViewById(R.id.video_dialog_close).performClick();
		// Closing the pan dialog is expected to save the current frame and show the success toast.
		waitToast("保存图片成功");
		File[] saved = new File(DataInfo.ALBUM_PATH).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		// A PNG starts with byte 0x89 followed by "PNG". ISO-8859-1 maps each byte to exactly one
		// char, so the first four bytes compare as text.
		assertEquals("\u0089PNG", new String(Files.readAllBytes(saved[0].toPath()), 0, 4, "ISO-8859-1"));
	}

	@Test
	public void addChecksDuplicatesAndDelete() throws Exception {
		VideoActivity video = menu(mainScreen(), 1, VideoActivity.class);
		// An empty address is refused as incomplete, while the empty password in the next add is
		// accepted.
		add(video, "客厅", "", "admin", "admin");
		waitToast("请填写完整");
		add(video, "客厅", CAMERA, "admin", "");
		waitToast("已添加");
		// The same name with a different address and user is refused as a duplicate, so the list
		// keeps one camera.
		add(video, "客厅", "127.0.0.1:1", "u", "p");
		waitToast("重复添加");
		ListView list = (ListView) video.findViewById(R.id.video_list);
		assertEquals(1, list.getAdapter().getCount());
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
		// Item id 0 at position 0 deletes the only camera, from both the list and the database.
		video.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DatabaseHelper.getInstance(context).queryMonitoring().size());
	}

	@Test
	public void flingStartsNextCamera() throws Exception {
		VideoActivity video = menu(mainScreen(), 1, VideoActivity.class);
		// The first camera has a wrong password, so it cannot deliver a frame. A frame after the
		// fling proves that the next camera started.
		add(video, "门口", CAMERA, "admin", "wrong");
		add(video, "客厅", CAMERA, "admin", "admin");
		tap(video, 0);
		View layout = video.findViewById(R.id.video_layout);
		// A 300px move to the right in 80ms, along y = 300, is fast and long enough to count as a
		// fling.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 250, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 400, 300, 0));
		waitFrame(video);
	}

	@Test
	public void remoteFramesComeThroughServer() throws Exception {
		// The camera goes straight into the database before login, so the screen lists it as soon
		// as it opens.
		DatabaseHelper.getInstance(context).InsertMonitoring("客厅", CAMERA, "admin", "admin");
		VideoActivity video = menu(next(login(USER, PASSWORD, 2), MainActivity.class), 1, VideoActivity.class);
		tap(video, 0);
		waitFrame(video);
		// The frame must have come after exactly one 0x70 relay request.
		assertEquals(1, sent(0x70));
	}
}
