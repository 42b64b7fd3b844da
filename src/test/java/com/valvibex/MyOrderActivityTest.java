/*
 * Exercises the owner's order list opened from the home grid. It covers the first load of normal
 * orders and switching between the normal and ticket tabs. It covers paging by pulling up and
 * reloading by pulling down. It also covers opening the list on a status given in the intent,
 * changing that status from a dialog, an unknown shop closing the list, and the empty view. Rows
 * are built from the list's adapter, so counts and text do not depend on which rows are on screen.
 */
package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valvibex.util.FileUtlie;
import com.valvibex.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class MyOrderActivityTest extends AppTest {

	private MyOrderActivity orders(int shopIndex) throws Exception {
		return open(home("13800000001", "owner123", shopIndex), 0, MyOrderActivity.class);
	}

	private static ListView list(MyOrderActivity activity) {
		return (ListView) activity.findViewById(R.id.myorder_list);
	}

	/** The trade info of each row that the list holds. */
	private static String rows(MyOrderActivity activity) {
		ListView list = list(activity);
		StringBuilder rows = new StringBuilder();
		// getView with a null convertView builds every row, including rows scrolled off screen.
		// The adapter check handles a list that has not loaded yet.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((android.widget.TextView) row.findViewById(R.id.adapter_myorder_tradeinfo)).getText())
					.append('\n');
		}
		return rows.toString();
	}

	private static int count(MyOrderActivity activity) {
		// Returns -1 before the adapter is set, so a wait for 0 passes only once an empty answer
		// has arrived.
		return list(activity).getAdapter() == null ? -1 : list(activity).getAdapter().getCount();
	}

	/**
	 * Selecting the last row and then scrolling further puts the list at its bottom edge, where a
	 * pull up can load a page. Each step idles the looper so that layout settles.
	 */
	private static void toTheEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.scrollListBy(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void drag(View view, float fromY, float toY) {
		// All events share one timestamp, and the drag is ten equal moves. For example, from 400
		// to 0 the moves are at 360, 320, and so on down to 0.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(
					MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Test
	public void theShopsNormalOrdersShowFirstAndTheTabsSwitchType() throws Exception {
		HomeActivity home = home("13800000001", "owner123", 0);
		tap(home, 0);
		MyOrderActivity activity;
		// Holding the server's lock keeps its answer back, so the loading view can be seen before
		// the orders arrive.
		synchronized (server) { // holds the server's answers
			activity = next(home, MyOrderActivity.class);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
		}
		// The first page holds five normal orders.
		waitFor(() -> count(activity) == 5);
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
		String rows = rows(activity);
		assertTrue(rows, rows.startsWith("下单时间：2026-12-12 10:11:00\r\n订单号码：100012"));
		assertTrue(rows.contains("订单状态：" + activity.getString(R.string.waitsellersendgoods)));
		click(activity, R.id.ticket_order);
		waitFor(() -> rows(activity).contains("200001"));
		assertEquals(3, count(activity));
		assertTrue(rows(activity).contains(activity.getString(R.string.myorderdetails_nouse)));
		assertTrue(rows(activity).contains(activity.getString(R.string.myorderdetails_useed)));
		click(activity, R.id.normal_order);
		waitFor(() -> rows(activity).contains("100012"));
		View row = list(activity).getChildAt(0);
		assertTrue(row.performClick());
		MyNormalOrderDetailsActivity details = next(activity, MyNormalOrderDetailsActivity.class);
		assertEquals("100012", text(details, R.id.myorderinfo_center_ordernumber));
	}

	@Test
	public void pullingDownReloadsAndPullingUpLoadsTheNextPageUntilTheLast() throws Exception {
		MyOrderActivity activity = orders(0);
		waitFor(() -> count(activity) == 5);
		View layout = activity.findViewById(R.id.myorder_refrelayout);
		// Each pull up adds a page, so the rows grow from five to ten and then to twelve. The
		// two-second idle lets the refresh layout finish before the next pull.
		for (int expected : new int[] { 10, 12 }) {
			toTheEnd(list(activity));
			drag(layout, 400, 0);
			waitFor(() -> count(activity) == expected);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		assertTrue(rows(activity).contains("100001"));
		toTheEnd(list(activity));
		drag(layout, 400, 0);
		// A pull past the last page shows the last-page toast and loads nothing.
		assertEquals(activity.getString(R.string.error_last), toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list(activity).setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Pulling down from the top reloads only the first page.
		drag(layout, 0, 400);
		waitFor(() -> count(activity) == 5);
	}

	@Test
	public void theReminderOpensTheListOnAStatusAndTheDialogChangesIt() throws Exception {
		// Logging in first stores a shop for the list to use.
		home("13800000001", "owner123", 0);
		Intent intent = new Intent(MyApplication.getInstance(), MyOrderActivity.class)
				.putExtra("myOrderStatusInfo", "WaitSellerSendGoods");
		// The activity is built directly from an intent carrying the status extra.
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
		assertEquals(activity.getString(R.string.waitsellersendgoods), text(activity, R.id.top_more));
		waitFor(() -> count(activity) == 4);
		String rows = rows(activity);
		// a refund state is shown before the order's status
		assertTrue(rows, rows.contains("100003\r\n订单合计：32.00元\r\n订单状态：" + activity.getString(R.string.waitselleragree)));
		assertTrue(rows.contains("100008\r\n订单合计：37.00元\r\n订单状态：" + activity.getString(R.string.waitsellersendgoods)));
		click(activity, R.id.top_more);
		// Item 4 of the status dialog is the finished status, which also updates the top button
		// and reloads the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals(activity.getString(R.string.tradefinished), text(activity, R.id.top_more));
		waitFor(() -> count(activity) == 2);
		// A finished order that was refunded shows the refund state.
		assertTrue(rows(activity).contains(activity.getString(R.string.sellerrefundbuyer)));
	}

	@Test
	public void anUnknownShopClosesTheListWithTheServersMessageAndLogsTheRequest() throws Exception {
		HomeActivity home = home("13800000002", "staff123", -1);
		// Stores a shop ID the server does not know.
		PreferencesUtils.putString(home, "UserSelectShopID", "999");
		MyOrderActivity activity = open(home, 0, MyOrderActivity.class);
		waitFor(activity::isFinishing);
		assertEquals("店铺不存在", toast());
		File log = new File(FileUtlie.getJmzFile(), "Shop_OrderParams.txt");
		// The request's parameters are written to a log file, including the shop ID that was sent.
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("ShopID=999"));
	}

	@Test
	public void aShopWithoutOrdersOfATypeShowsTheEmptyView() throws Exception {
		MyOrderActivity activity = orders(1);
		// Shop index 1 has one normal order and no ticket orders.
		waitFor(() -> count(activity) == 1);
		click(activity, R.id.ticket_order);
		waitFor(() -> count(activity) == 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyview).getVisibility());
		// The list keeps using the shop stored at login.
		assertEquals("202", PreferencesUtils.getString(activity, "UserSelectShopID"));
	}
}
