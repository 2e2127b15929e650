/*
 * Seeds one robot with three habits, opens the habit grid from the main screen's habit button, and
 * checks the commands the server records for that robot. openHabits logs in, so it runs first;
 * openDetail then opens a habit by its grid position. An admin's send records one habit command. A
 * plain member's send leaves the list empty and the screen open.
 */
package com.ixdaro.xiaoviedeochat.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.activity.HabitActivity;
import com.ixdaro.xiaoviedeochat.activity.HabitDetailActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.domain.AgreementInfo;

import org.junit.Test;

import vendorserver.VendorServer;

public class HabitsTest extends AppTest {

	/** A robot with an unlock habit and two others; the user is its admin, or a plain member. */
	private HabitActivity openHabits(boolean admin) throws Exception {
		server.addDevice("guid-h", "2468", "小喜");
		// When admin is false, another account joins first. The logged-in user, added second, is
		// then a plain member.
		if (!admin) {
			server.addMember("guid-h", server.addUser("13900000009", "secret9", "管理员").customerId);
		}
		server.addMember("guid-h", server.addUser("13800000001", "secret1", "张三").customerId);
		// The grid should hold two of these three habits. The one with id 1 stays out of it and is
		// reached through the unlock button instead.
		server.setHabits("guid-h", new VendorServer.Habit(1, "解锁", "", 0, 0),
				new VendorServer.Habit(2, "午睡", "", 1, 0), new VendorServer.Habit(3, "学习", "", 2, 0));
		MainActivity main = logInToMain("13800000001", "secret1");
		waitForCurrentRobot();
		main.findViewById(R.id.fragment_nav_video_fn_habit_btn).performClick();
		HabitActivity habits = waitForScreen(HabitActivity.class);
		GridView grid = (GridView) habits.findViewById(R.id.activity_habit_habit_gridview);
		waitFor("the habits", () -> grid.getAdapter().getCount() == 2);
		return habits;
	}

	private HabitDetailActivity openDetail(HabitActivity habits, int position) throws Exception {
		GridView grid = (GridView) habits.findViewById(R.id.activity_habit_habit_gridview);
		assertEquals("午睡", ((AgreementInfo) grid.getAdapter().getItem(position)).getName());
		// performItemClick needs a row view, which getView builds for that position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return waitForScreen(HabitDetailActivity.class);
	}

	@Test
	public void gridListsHabitsAndSendsOneWithItsDuration() throws Exception {
		HabitActivity habits = openHabits(true);
		assertTrue(shownTexts(habits.getWindow().getDecorView()).contains("学习"));

		HabitDetailActivity detail = openDetail(habits, 0);
		((NumberPicker) detail.findViewById(R.id.activity_habit_detail_hour_picker)).setValue(1);
		((NumberPicker) detail.findViewById(R.id.activity_habit_detail_minute_picker)).setValue(15);
		detail.findViewById(R.id.activity_habit_detail_send_btn).performClick();
		waitFor("the habit sent", detail::isFinishing);

		VendorServer.Command sent = server.commands("guid-h").get(0);
		assertEquals("habit", sent.type);
		assertEquals("2", sent.params.get("agreementId"));
		// A picked 1 hour and 15 minutes is sent as 75 × 60 × 1000 = 4500000 milliseconds in the
		// duration parameter.
		assertEquals(String.valueOf(75 * 60 * 1000), sent.params.get("duration"));
	}

	@Test
	public void unlockSendsTheUnlockHabitAtOnce() throws Exception {
		HabitActivity habits = openHabits(true);
		// Unlock sends agreement 1 with action 0 at once and closes the screen, with no detail
		// screen in between.
		habits.findViewById(R.id.activity_habit_unlock_btn).performClick();
		waitFor("the unlock sent", habits::isFinishing);
		VendorServer.Command sent = server.commands("guid-h").get(0);
		assertEquals("1", sent.params.get("agreementId"));
		assertEquals("0", sent.params.get("action"));
	}

	@Test
	public void aMemberWhoIsNotAdminCannotSend() throws Exception {
		HabitDetailActivity detail = openDetail(openHabits(false), 0);
		// The detail screen shows its permission-denied text. After a second of idling, the send
		// has neither closed the screen nor reached the server.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_habit_detail_per_denied_text).getVisibility());
		detail.findViewById(R.id.activity_habit_detail_send_btn).performClick();
		idleFor(1000);
		assertTrue(!detail.isFinishing());
		assertTrue(server.commands("guid-h").isEmpty());
	}
}
