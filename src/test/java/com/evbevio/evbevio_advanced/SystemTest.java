/*
 * Drives the System tabs for rooms, authorised phones, and password and mail through their
 * widgets. Each test checks both what the screen reports (a toast, a hint or list rows) and the
 * state the gateway ends up holding. The helpers replace user input: longPress builds the menu
 * item that a context-menu choice carries, enter types into a field and optionally clicks a
 * button, and row renders one list row through its adapter. Changes reach the gateway over a
 * connection, so every assertion on gateway state is polled with waitFor.
 */
package com.evbevio.evbevio_advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** System > Rooms, Phones, Password and mail. */
public class SystemTest extends AppRun {

	/** The context menu item a long press on row info gives. */
	static MenuItem longPress(final ContextMenuInfo info) {
		// Only getMenuInfo is overridden, so onContextItemSelected receives the given row position
		// through the menu info.
		return new RoboMenuItem() {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types s into field id and presses button (0: none); gives the latest toast. */
	static String enter(Activity a, int id, String s, int button) {
		((TextView) a.findViewById(id)).setText(s);
		// With button 0 the method only types, which lets a later call submit several fields with
		// one press, as passwordAndMailReachGateway does.
		if (button != 0)
			a.findViewById(button).performClick();
		// This is the latest toast of the whole test, not necessarily one caused by this click.
		// When the click shows no toast, an older text, or null, comes back.
		return ShadowToast.getTextOfLatestToast();
	}

	static String row(ListView lv, int i) {
		// getView with a null convertView inflates a fresh row, so this reads the adapter's data
		// even for rows that are not on screen. The phone list reuses the room row layout, so the
		// same name field serves both lists.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.room_lv_name_tv)).getText().toString();
	}

	@Test
	public void roomsListAddRenameDelete() throws Exception {
		// The three rooms with ids 1 to 3 that the list shows come from the gateway through the
		// synchronisation.
		RoomActivity rooms = tab(synced(mainScreen()), 0, RoomActivity.class);
		ListView lv = rooms.findViewById(R.id.system_room_lv);
		assertEquals(3, lv.getCount());
		assertEquals("客厅", row(lv, 0));
		rooms.findViewById(R.id.system_room_register_btn).performClick();
		// Register proposes the next id: 4 after rooms 1 to 3, and 5 once room 4 has been added.
		assertEquals("4", text(rooms, R.id.system_room_id));
		Spinner name = rooms.findViewById(R.id.system_room_name);
		name.setSelection(4);
		// The tip "2" is appended to the name chosen at spinner position 4. The assertion on
		// gateway.rooms.get(4) below expects the concatenated name.
		assertEquals("已添加", enter(rooms, R.id.system_room_tip, "2", R.id.system_room_add_btn));
		assertEquals("5", text(rooms, R.id.system_room_id));
		assertTrue(waitFor(() -> "书房2".equals(gateway.rooms.get(4))));
		// The row count is checked only after clicking the prompt text, which reloads the list
		// from 3 to 4 rows.
		rooms.findViewById(R.id.system_room_prompt_tv).performClick();
		assertEquals(4, lv.getCount());
		assertEquals("书房2", row(lv, 3));

		// Clicking row 0 loads room 1 into the form, so the update that follows renames room 1.
		// The empty tip leaves only the spinner's name.
		lv.performItemClick(null, 0, 0);
		assertEquals("1", text(rooms, R.id.system_room_id));
		name.setSelection(3);
		assertEquals("已修改", enter(rooms, R.id.system_room_tip, "", R.id.system_room_update_btn));
		assertTrue(waitFor(() -> "卫生间".equals(gateway.rooms.get(1))));
		assertEquals("卫生间", row(lv, 0));

		// Position 3 is the room added above (id 4). Deleting it takes the list back to three rows
		// and removes the key from the gateway.
		rooms.onContextItemSelected(longPress(new AdapterContextMenuInfo(null, 3, 3)));
		assertEquals(3, lv.getCount());
		assertTrue(waitFor(() -> !gateway.rooms.containsKey(4)));
	}

	@Test
	public void roomIdChecks() throws Exception {
		// Here register proposes 1, unlike the 4 after the synchronisation in the test above.
		RoomActivity rooms = systemTab(0, RoomActivity.class);
		rooms.findViewById(R.id.system_room_register_btn).performClick();
		assertEquals("1", text(rooms, R.id.system_room_id));
		assertEquals("请输入房间ID", enter(rooms, R.id.system_room_id, "", R.id.system_room_add_btn));
		// 255 is refused as out of range and 7 is accepted. The exact upper bound lies between
		// them and is not fixed by this test.
		assertEquals("请检查ID大小", enter(rooms, R.id.system_room_id, "255", R.id.system_room_add_btn));
		assertEquals("已添加", enter(rooms, R.id.system_room_id, "7", R.id.system_room_add_btn));
		// Adding the same id a second time is refused as a duplicate.
		assertEquals("ID已存在", enter(rooms, R.id.system_room_id, "7", R.id.system_room_add_btn));
		// Updating an id that was never added (8) is refused.
		assertEquals("核对ID是否存在", enter(rooms, R.id.system_room_id, "8", R.id.system_room_update_btn));
		((Spinner) rooms.findViewById(R.id.system_room_name)).setSelection(5);
		assertEquals("已修改", enter(rooms, R.id.system_room_id, "7", R.id.system_room_update_btn));
		assertTrue(waitFor(() -> "走廊".equals(gateway.rooms.get(7))));
		// Only the accepted add of 7 and the accepted update of 7 may reach the gateway. Every
		// refused attempt must send nothing, which keeps the sum at 2.
		assertEquals(2, sent(1) + sent(3));
	}

	@Test
	public void phonesQueryAddDelete() throws Exception {
		// The number is seeded before the screen opens, so it can only come from the screen's
		// initial query.
		gateway.phones.add("13800138000");
		PhoneActivity phones = systemTab(2, PhoneActivity.class);
		ListView lv = phones.findViewById(R.id.system_room_lv);
		assertTrue(waitFor(() -> lv.getCount() == 1));
		assertEquals("13800138000", row(lv, 0));
		phones.findViewById(R.id.system_room_register_btn).performClick();
		// The accepted 11-digit number shows up at row 1 only after the prompt click reloads the
		// list.
		assertEquals("添加成功！", enter(phones, R.id.system_phone_number, "15912345678", R.id.system_phone_add_btn));
		assertTrue(waitFor(() -> gateway.phones.contains("15912345678")));
		phones.findViewById(R.id.system_phone_prompt_tv).performClick();
		assertEquals("15912345678", row(lv, 1));
		// A long press on row 0 deletes the seeded number and leaves only the added one.
		phones.onContextItemSelected(longPress(new AdapterContextMenuInfo(null, 0, 0)));
		assertEquals(1, lv.getCount());
		assertTrue(waitFor(() -> !gateway.phones.contains("13800138000")));
		assertEquals("[15912345678]", gateway.phones.toString());
		// a gateway that pads an odd-length number's last byte with F
		gateway.push(new byte[] { (byte) 0xFF, (byte) 0xFE, 21, 0, 25, 0, 0, 0, 0, 0, 1, 0, 11, 0x13, (byte) 0x80, 0x01, 0x38, 0, 0x0F, 0, 0, 0, 0, 0 });
		// The list gains a second row from the pushed packet alone, without any query from the
		// screen.
		assertTrue(waitFor(() -> lv.getCount() == 2));
		assertEquals("13800138000", row(lv, 1));
	}

	@Test
	public void phoneChecks() throws Exception {
		// This seeds five numbers, 13000000001 to 13000000005, filling the list to the limit
		// tested below.
		for (int i = 1; i <= 5; i++)
			gateway.phones.add("1300000000" + i);
		PhoneActivity phones = systemTab(2, PhoneActivity.class);
		ListView lv = phones.findViewById(R.id.system_room_lv);
		assertTrue(waitFor(() -> lv.getCount() == 5));
		int add = R.id.system_phone_add_btn, field = R.id.system_phone_number;
		// The checks are seen to fire in order: length, then blank, then format, then count. A
		// 20-digit number fails on length, a single space fails as empty, a number starting with 2
		// fails on format, and only a well-formed sixth number reaches the five-number limit.
		assertEquals("手机号码长度超限！", enter(phones, field, "13000000000000000000", add));
		assertEquals("手机号码不能为空！", enter(phones, field, " ", add));
		assertEquals("手机号码格式错误！", enter(phones, field, "23000000006", add));
		assertEquals("授权号码不能超过5个！", enter(phones, field, "13000000006", add));
		phones.onContextItemSelected(longPress(new AdapterContextMenuInfo(null, 4, 4)));
		assertTrue(waitFor(() -> gateway.phones.size() == 4));
		// None of the refused numbers produced an add command. Deleting position 4 brings the
		// gateway down to four numbers.
		assertEquals(0, sent(23));
	}

	@Test
	public void passwordAndMailReachGateway() throws Exception {
		PassWordActivity pwd = systemTab(3, PassWordActivity.class);
		// The password is typed without a click, so the single press on the mail form below
		// submits both fields.
		enter(pwd, R.id.system_pwd_pwd, "654321", 0);
		enter(pwd, R.id.system_pwd_mail, "home@example.cn", R.id.system_pwd_add_btn);
		assertTrue(waitFor(() -> "654321".equals(gateway.password) && "home@example.cn".equals(gateway.mail)));
		// Success is reported through the password field's hint, not through a toast.
		assertEquals("设置成功", ((TextView) pwd.findViewById(R.id.system_pwd_pwd)).getHint().toString());
	}

	@Test
	public void passwordLengthRule() throws Exception {
		PassWordActivity pwd = systemTab(3, PassWordActivity.class);
		TextView field = pwd.findViewById(R.id.system_pwd_pwd);
		// These lengths of 5 and 13 lie just outside the accepted range of 6 to 12 characters.
		for (String p : new String[] { "12345", "1234567890123" }) {
			enter(pwd, R.id.system_pwd_pwd, p, R.id.system_pwd_add_btn);
			assertEquals("密码长度须为6-12位", field.getHint().toString());
		}
		enter(pwd, R.id.system_pwd_mail, "a@b.cn", R.id.system_pwd_add_btn);
		assertTrue(waitFor(() -> "a@b.cn".equals(gateway.mail)));
		// The mail still reaches the gateway, but the refused password sends no 0x51, so the
		// gateway keeps PASSWORD.
		assertEquals(0, sent(0x51));
		assertEquals(PASSWORD, gateway.password);
	}
}
