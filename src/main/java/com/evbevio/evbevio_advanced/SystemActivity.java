/*
 * Builds the settings tab strip from three parallel arrays, screen class, icon and label by index.
 * A screen opens either from a tab tap or from a sideways fling passed to the static detector.
 * Both paths go through openTab, which moves the selected mark and starts the screen, and current
 * is the only state they share.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 系统设置: a strip of eight tabs, each opening one settings screen. A screen is opened without
 * history, so moving on to another tab's screen closes it and Back returns to the strip.
 */
public class SystemActivity extends Activity {
	/**
	 * Settings screens pass their touches here; a sideways fling opens the next tab's screen
	 * (leftwards) or the previous one (rightwards), wrapping round at the ends.
	 */
	public static GestureDetector mGestureDetector;

	/**
	 * The three arrays must stay the same length and in the same order, since tab i uses entry i
	 * of each.
	 */
	private final Class<?>[] screens = { RoomActivity.class, DeviceActivity.class,
			PhoneActivity.class, PassWordActivity.class, SynchronizationActivity.class,
			SystemTeleswitch.class, TimerActivity.class, InfraredActivity.class };
	private final int[] icons = { R.drawable.iv_tab_room, R.drawable.iv_tab_device,
			R.drawable.iv_tab_phone, R.drawable.iv_tab_pwd, R.drawable.iv_tab_syn,
			R.drawable.iv_tab_teleswitch, R.drawable.iv_tab_time, R.drawable.iv_tab_inrared };
	private final String[] names = { "房间", "设备", "手机", "密码", "同步", "遥控开关", "时间", "红外学习" };
	private LinearLayout tabs;
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system);
		tabs = (LinearLayout) findViewById(R.id.gallerylayout);
		for (int i = 0; i < screens.length; i++) {
			View tab = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabs, false);
			((ImageView) tab.findViewById(R.id.iv_tab)).setImageResource(icons[i]);
			((TextView) tab.findViewById(R.id.tv)).setText(names[i]);
			final int item = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTab(item);
				}
			});
			tabs.addView(tab);
		}
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				// Ignores flings under 100 pixels sideways or more vertical than horizontal, so
				// vertical scrolling in a screen does not switch tabs.
				if (Math.abs(dx) < 100 || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// Adding length - 1 instead of subtracting 1 keeps the index non-negative. From
				// tab 0 a rightward fling gives (0 + 7) % 8 = 7, and from tab 7 a leftward one
				// gives (7 + 1) % 8 = 0.
				openTab((current + (dx < 0 ? 1 : screens.length - 1)) % screens.length);
				return true;
			}
		});
	}

	private void openTab(int item) {
		// The old tab is unmarked before current changes; before the first call current is 0.
		tabs.getChildAt(current).setSelected(false);
		current = item;
		tabs.getChildAt(item).setSelected(true);
		startActivity(new Intent(this, screens[item]).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
	}
}
