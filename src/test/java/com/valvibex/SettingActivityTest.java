/*
 * Tests for SettingActivity, opened from Home, whose list shows the timer interval in row 0 and
 * the branch in row 1. The helpers open the screen, read a row's value text and tap a row, picking
 * an item when the tap opens a dialog. The tests check four things: the chosen interval is saved
 * in preferences and TimeService is restarted; only a user without an own branch can pick one; a
 * shop without branches shows only the timer row; and with a null "branch" extra the screen
 * fetches the branch list itself.
 */
package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import com.valvibex.util.PreferencesUtils;
import com.valvibex.util.TimeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingActivityTest extends AppTest {

	static SettingActivity settings(HomeActivity home) {
		return open(home, 4, SettingActivity.class);
	}

	/** Opens Home's branch once Home has it. */
	static SettingActivity settings(String phone, String password, int shopIndex) throws Exception {
		HomeActivity home = home(phone, password, shopIndex);
		// A null Branch_ID means Home has not stored a branch yet. An empty string already passes,
		// which is what the owner test waits for.
		waitFor(() -> PreferencesUtils.getString(home, "Branch_ID") != null);
		return settings(home);
	}

	static ListView rows(SettingActivity settings) {
		return (ListView) settings.findViewById(R.id.setting_list);
	}

	static String value(SettingActivity settings, int row) {
		// Pending main-thread work runs first, so a row read just after a choice shows the new
		// value, not the old one.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts from the first visible row, so it equals the adapter position only
		// while the list is not scrolled.
		return ((TextView) rows(settings).getChildAt(row).findViewById(R.id.setting_adapter_value)).getText()
				.toString();
	}

	/** Taps the row and, when a dialog opens, picks the item. */
	static AlertDialog choose(SettingActivity settings, int row, int item) {
		// The latest dialog is remembered so that a tap which opens none is not mistaken for one
		// that did.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		rows(settings).performItemClick(rows(settings).getChildAt(row), row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != before) {
			shadowOf(dialog).clickOnItem(item);
		}
		// Returns the dialog the tap opened, or else the earlier latest one (possibly null), which
		// lets callers assertSame against it.
		return dialog;
	}

	static void clearStartedServices(SettingActivity settings) {
		// Each call removes one intent from the queue, so the empty loop drains it. Later checks
		// then see only services started after this point.
		while (shadowOf(settings).getNextStartedService() != null) {
		}
	}

	@Test
	public void choosingAnIntervalStoresItAndRestartsTheTimer() throws Exception {
		SettingActivity settings = settings("13800000002", "staff123", -1);
		// Before any choice, row 0 shows the "do not set" text.
		assertEquals(settings.getString(R.string.setting_donot_setting), value(settings, 0));
		assertEquals("一号分店", value(settings, 1));
		clearStartedServices(settings);
		// Item 1 is expected to save 60 as Branch_Time and its name, and to start TimeService with
		// a "time" extra of 60.
		choose(settings, 0, 1);
		assertEquals(60, PreferencesUtils.getInt(settings, "Branch_Time"));
		assertEquals("1分钟", PreferencesUtils.getString(settings, "Branch_Time_Name"));
		assertEquals("1分钟", value(settings, 0));
		Intent timer = shadowOf(settings).getNextStartedService();
		assertEquals(TimeService.class.getName(), timer.getComponent().getClassName());
		assertEquals(60, timer.getIntExtra("time", 0));
		clearStartedServices(settings);
		choose(settings, 0, 0);
		// The default of -1 makes a missing key fail instead of passing as 0. Item 0 also starts
		// no service.
		assertEquals(0, PreferencesUtils.getInt(settings, "Branch_Time", -1));
		assertNull(shadowOf(settings).getNextStartedService());
	}

	@Test
	public void onlyAUserWithoutAnOwnBranchChoosesOne() throws Exception {
		SettingActivity staff = settings("13800000002", "staff123", -1);
		PreferencesUtils.putInt(staff, "Branch_Time", 60);
		clearStartedServices(staff);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// For the staff account, tapping the branch row opens no dialog and Branch_ID stays 301. A
		// TimeService start is still expected.
		assertSame(before, choose(staff, 1, 1));
		assertEquals("301", PreferencesUtils.getString(staff, "Branch_ID"));
		assertEquals(TimeService.class.getName(), shadowOf(staff).getNextStartedService().getComponent().getClassName());

		HomeActivity home = home("13800000001", "owner123", 0);
		waitFor(() -> "".equals(PreferencesUtils.getString(home, "Branch_ID")));
		SettingActivity owner = settings(home);
		choose(owner, 1, 1);
		assertEquals("302", PreferencesUtils.getString(owner, "Branch_ID"));
		assertEquals("二号分店", value(owner, 1));
		// Home is resumed by hand so that its title picks up the newly chosen branch name, after a
		// space.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		assertEquals(home.getString(R.string.home_title) + " 二号分店", text(home, R.id.top_appname));
	}

	@Test
	public void aShopWithoutBranchesShowsTheTimerRowAlone() throws Exception {
		SettingActivity settings = settings("13800000001", "owner123", 1);
		assertEquals(1, rows(settings).getAdapter().getCount());
	}

	@Test
	public void withoutHomesBranchItFetchesTheBranchListItself() throws Exception {
		home("13800000001", "owner123", 0);
		Bundle extras = new Bundle();
		// The key is present, but its value is null.
		extras.putSerializable("branch", null);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent(MyApplication.getInstance(), SettingActivity.class).putExtras(extras)).setup().get();
		waitFor(() -> rows(settings).getAdapter() != null);
		assertEquals(2, rows(settings).getAdapter().getCount());
	}
}
