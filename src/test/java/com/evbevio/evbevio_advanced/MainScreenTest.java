package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: the main screen's menu. */
public class MainScreenTest extends AppRun {

	@Test
	public void wheelOpensEachScreen() throws Exception {
		MainActivity main = mainScreen();
		menu(main, 0, ControlActivity.class);
		menu(main, 1, VideoActivity.class);
		menu(main, 2, SystemActivity.class);
		menu(main, 3, SceneActivity.class);
		menu(main, 4, AlarmActivity.class);
		menu(main, 5, null);
		waitToast("暂不支持此区域天气预报");
	}

	@Test
	public void systemTabOpensRooms() throws Exception {
		assertEquals(RoomActivity.class, systemTab(0, RoomActivity.class).getClass());
	}
}
