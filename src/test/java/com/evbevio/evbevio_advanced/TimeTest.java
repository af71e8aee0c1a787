/*
 * Checks the System time tab. The first test sets date and time by hand through the dialog, then
 * returns to network time with the checkbox. The second shows that unchecking the box or
 * cancelling the dialog sends nothing but a plain query.
 */
package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** System > Time. */
public class TimeTest extends AppRun {

	@Test
	public void setByHandQueryAndNetworkTime() throws Exception {
		TimerActivity timer = systemTab(6, TimerActivity.class);
		CheckBox auto = (CheckBox) timer.findViewById(R.id.system_time_auto_cb);
		timer.findViewById(R.id.system_time_handle_tv).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.day)).updateDate(2020, 4, 6);
		// updateDate above takes a 0-based month, so 4 means May, giving the 2020-05-06 that
		// shownTime expects.
		TimePicker time = (TimePicker) d.findViewById(R.id.timePicker1);
		time.setHour(7);
		time.setMinute(8);
		// The box is checked before confirming, so the test can see the hand setting clear it.
		auto.setChecked(true);
		d.findViewById(R.id.btn_datetime_sure).performClick();
		assertTrue(waitFor(() -> shownTime() && !auto.isChecked()));
		byte[] p = gateway.received().get(gateway.received().size() - 1);
		// The last packet is command 29 with mode 2, set by hand, at byte 10.
		assertEquals(29, p[4]);
		assertEquals(2, p[10]);
		assertNotEquals(0, gateway.timeOffset);

		auto.performClick();
		assertTrue(waitFor(() -> gateway.timeOffset == 0 && auto.isChecked()));
		ShadowToast.reset();
		timer.findViewById(R.id.system_time_query_btn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertTrue(auto.isChecked());
	}

	/** The gateway's time, 2020-05-06 07:08, was shown. */
	private static boolean shownTime() {
		// Seconds 0 to 3 are accepted because the gateway's clock runs on from 07:08:00 between
		// the setting and the toast.
		for (int s = 0; s < 4; s++)
			if (ShadowToast.showedToast("服务器时间:2020-05-06 07:08:0" + s))
				return true;
		return false;
	}

	@Test
	public void uncheckingAndCancelSendNothing() throws Exception {
		TimerActivity timer = systemTab(6, TimerActivity.class);
		CheckBox auto = (CheckBox) timer.findViewById(R.id.system_time_auto_cb);
		auto.setChecked(true);
		// This click unchecks the box that setChecked just checked. Neither that nor the cancelled
		// dialog may send a time setting.
		auto.performClick();
		timer.findViewById(R.id.system_time_handle_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_cancel).performClick();
		timer.findViewById(R.id.system_time_query_btn).performClick();
		waitFor(() -> sent(29) > 0);
		assertEquals(1, sent(29));
		// A 0 at byte 10 marks a plain query, so the single 29 came from the query button alone.
		assertEquals(0, gateway.received().get(gateway.received().size() - 1)[10]);
	}
}
