/*
 * Tests the order reminder driven by a timer service. Choosing a one-minute timer in the settings
 * starts the service, and the service counts down through broadcasts. At the end the app shows a
 * dialog with the number of new orders when it is in front, or posts a notification when another
 * app's task is on top. Both open the order list on the waiting-for-shipping status.
 */
package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;

import com.valvibex.util.TimeService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReminderTest extends AppTest {

	@Before
	public void giveTheSoundAnAnswer() {
		// Gives every media source info with a 100 ms duration and no preparation delay, so the
		// shadow media player can prepare the reminder sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Chooses a one-minute timer in the settings, runs the started service and lets the minute pass. */
	private static SettingActivity oneMinutePasses() throws Exception {
		SettingActivity settings = SettingActivityTest.settings("13800000002", "staff123", -1);
		// Earlier started services are cleared, so the next one read is the timer's.
		SettingActivityTest.clearStartedServices(settings);
		SettingActivityTest.choose(settings, 0, 1);
		Intent started = shadowOf(settings).getNextStartedService();
		// The service is built from the intent that the settings started, and then started by
		// hand.
		Robolectric.buildService(TimeService.class, started).create().startCommand(0, 1);
		// 61 seconds takes the clock past the one-minute timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		return settings;
	}

	@Test
	public void inFrontTheReminderSaysHowManyAndOpensTheWaitingOrders() throws Exception {
		SettingActivity settings = oneMinutePasses();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "订单提醒".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你有3个新的订单，请及时处理！", shadowOf(dialog).getMessage());
		// After the reminder, the timer is restarted with the same 60-second interval.
		Intent again = shadowOf(settings).getNextStartedService();
		assertEquals(60, again.getIntExtra("time", 0));
		// The positive button opens the order list on the waiting status.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MyOrderActivity orders = next(settings, MyOrderActivity.class);
		assertEquals(orders.getString(R.string.waitsellersendgoods), text(orders, R.id.top_more));
	}

	@Test
	public void aTickWithLessThanASecondLeftIsNotTheEnd() throws Exception {
		SettingActivity settings = SettingActivityTest.settings("13800000002", "staff123", -1);
		List<Integer> times = new ArrayList<>();
		// Records the "times" extra of each countdown broadcast, in the order they arrive.
		settings.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				times.add(intent.getIntExtra("times", -1));
			}
		}, new IntentFilter("com.valvibex.notification"));
		// A two-second timer.
		Robolectric.buildService(TimeService.class, new Intent().putExtra("time", 2)).create().startCommand(0, 1);
		// The main thread is busy past the second tick, which then comes with 700 ms left.
		SystemClock.sleep(1300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The counts must be 2, 1, then 0: the late tick still counts as a tick, and a final 0
		// still arrives.
		assertEquals(Arrays.asList(2, 1, 0), times);
	}

	@Test
	public void inTheBackgroundANotificationSaysIt() throws Exception {
		// With a running task whose top activity belongs to another package, the app counts as
		// being in the background.
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		Context app = MyApplication.getInstance();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(launcher));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		oneMinutePasses();
		waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The notification's sound is the raw notification resource; the last assertion checks
		// that this resource is not empty.
		assertEquals("android.resource://com.valvibex/" + R.raw.notification, notification.sound.toString());
		assertEquals("你有3个新的订单，请及时处理！",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's content intent opens the order list on the waiting status.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MyOrderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("WaitSellerSendGoods", open.getStringExtra("myOrderStatusInfo"));
		assertTrue(app.getResources().openRawResource(R.raw.notification).available() > 0);
	}
}
