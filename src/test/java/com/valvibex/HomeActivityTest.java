/*
 * Checks the home screen after login. The branch fetched for the staff account's shop shows in the
 * title and is stored in preferences, and a shop without branches empties the stored branch. Each
 * grid cell starts its own screen, and back must be pressed twice to leave for the launcher.
 * Started activities are read from the Robolectric shadow, which hands them back one at a time, in
 * order.
 */
package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.GridView;

import com.valvibex.util.PreferencesUtils;
import com.zxing.acitivity.MipcaActivityCapture;

import org.junit.Test;

public class HomeActivityTest extends AppTest {

	@Test
	public void homeShowsTheStaffsBranchAndOpensEachScreen() throws Exception {
		HomeActivity home = home("13800000002", "staff123", -1);
		waitFor(() -> text(home, R.id.top_appname).contains("一号分店"));
		assertEquals("301", PreferencesUtils.getString(home, "Branch_ID"));
		assertEquals("一号分店", PreferencesUtils.getString(home, "Branch_Name"));
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		// Listed in the grid's cell order, so tapping cell i must start screens[i]. The length
		// check first catches a cell that was added or removed.
		Class<?>[] screens = { MyOrderActivity.class, MipcaActivityCapture.class, UserVerifiCationActivity.class,
				OrderIDSearchActivity.class, SettingActivity.class, LoginActivity.class };
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			tap(home, i);
			assertEquals(screens[i].getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aShopWithoutBranchesShowsNoneAndEmptiesTheStoredOne() throws Exception {
		// Logging in as staff first stores a branch, so the owner's empty value shows the stored
		// branch was overwritten and not merely never set.
		HomeActivity first = home("13800000002", "staff123", -1);
		waitFor(() -> "301".equals(PreferencesUtils.getString(first, "Branch_ID")));
		HomeActivity home = home("13800000001", "owner123", 1);
		waitFor(() -> "".equals(PreferencesUtils.getString(home, "Branch_ID")));
		assertEquals("", PreferencesUtils.getString(home, "Branch_Name"));
		assertEquals(home.getString(R.string.home_title), text(home, R.id.top_appname).trim());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesForTheLaunchersHome() throws Exception {
		HomeActivity home = home("13800000002", "staff123", -1);
		// Keys other than back are not consumed.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.eixtapp), toast());
		// The first back press only shows the toast and starts nothing.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		// Waits 500 ms, so that the second press comes after a real gap but still within the
		// window.
		SystemClock.sleep(500);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press starts the launcher's home intent.
		Intent launcher = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launcher.getAction());
		assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
	}
}
