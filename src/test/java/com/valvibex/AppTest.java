package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Starts the stand-in shop server for each test, and starts the app as Android does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		// Each test starts its own server, and the server is stopped after the test.
		server = ShopServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, as the app's requests answer on other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// The wait fails after 10 s. The main looper is drained before each check so that results
		// posted from other threads get delivered.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The short sleep between polls gives background threads time to work.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The launcher activity, started from the launch intent as Android does. */
	protected static LoginActivity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.valvibex");
		// The class comes from the launch intent in the manifest, so a different launcher fails
		// the cast to LoginActivity.
		Class<?> launcher = Class.forName(intent.getComponent().getClassName());
		return (LoginActivity) Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup().get();
	}

	/** Waits for the activity that {@code from} starts, checks its class and starts it. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// The wait only peeks, so the intent is not consumed; the get below removes it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app and logs in; with two shops, picks the one at shopIndex. */
	protected static HomeActivity home(String phone, String password, int shopIndex) throws Exception {
		LoginActivity login = launch();
		type(login, R.id.login_name, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login_loginbtn);
		// A negative shopIndex skips the shop chooser dialog.
		if (shopIndex >= 0) {
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(shopIndex);
		}
		return next(login, HomeActivity.class);
	}

	/** Taps Home's grid entry and starts the screen that it opens. */
	protected static <T extends Activity> T open(HomeActivity home, int entry, Class<T> type) {
		tap(home, entry);
		return next(home, type);
	}

	protected static void tap(HomeActivity home, int entry) {
		// entry is a child index in the grid, so it counts only items that have been laid out.
		// performClick is false when no listener is set.
		assertTrue(((GridView) home.findViewById(R.id.home_grid)).getChildAt(entry)
				.findViewById(R.id.home_adapter_text).performClick());
	}

	/** The order as the stand-in server holds it now. */
	protected JsonObject order(String orderId) {
		// This reads server.data at call time, so it reflects changes the app made through its
		// requests.
		for (JsonElement order : server.data.getAsJsonArray("Orders")) {
			if (orderId.equals(order.getAsJsonObject().get("OrderID").getAsString())) {
				return order.getAsJsonObject();
			}
		}
		// A missing order fails the test and names the order id.
		throw new AssertionError(orderId);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The text is set directly; no key events are sent.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when no listener is set, which fails the test.
		assertTrue(view.performClick());
	}
}
