/*
 * Covers the login screen: its fields, a direct path home for an account with one shop, and a shop
 * choice for an account with two. It also covers the local input checks that run before the server
 * can refuse, the network error both with no connection and with a server that can't be reached,
 * and the remembered password. Results are read from preferences, from the application's stored
 * user, and from Robolectric shadows of toasts, dialogs and started activities.
 */
package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valvibex.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

	@Test
	public void startShowsTheLoginScreen() throws Exception {
		LoginActivity login = launch();
		assertTrue(login.findViewById(R.id.login_name) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_password) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_check) instanceof CheckBox);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_loginbtn).getVisibility());
		assertEquals(login.getString(R.string.login_title), text(login, R.id.top_appname));
	}

	@Test
	public void oneShopGoesStraightHomeWithItStored() throws Exception {
		HomeActivity home = home("13800000002", "staff123", -1);
		// With a single shop no choice dialog is shown, and that shop's ID is stored directly.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("201", PreferencesUtils.getString(home, "UserSelectShopID"));
		assertEquals("1002", MyApplication.getInstance().getDbUser().getUserId());
	}

	@Test
	public void twoShopsAskWhichAndStoreTheChosenOne() throws Exception {
		// Choosing index 1 of the owner's two shops stores the second shop's ID.
		HomeActivity home = home("13800000001", "owner123", 1);
		assertEquals("202", PreferencesUtils.getString(home, "UserSelectShopID"));
	}

	@Test
	public void shortInputAndAWrongPasswordShowTheirToasts() throws Exception {
		LoginActivity login = launch();
		// Ten digits fail the phone check. The correct number then reaches the password check,
		// where "owner" fails, and only the longer wrong password gets as far as the server.
		type(login, R.id.login_name, "1380000000");
		type(login, R.id.login_password, "owner123");
		click(login, R.id.login_loginbtn);
		assertEquals(login.getString(R.string.uselogin_tittle_error_phone), toast());
		type(login, R.id.login_name, "13800000001");
		type(login, R.id.login_password, "owner");
		click(login, R.id.login_loginbtn);
		assertEquals(login.getString(R.string.uselogin_tittle_error_password), toast());
		type(login, R.id.login_password, "owner124");
		click(login, R.id.login_loginbtn);
		waitFor(() -> "用户或密码错误".equals(toast()));
	}

	@Test
	public void withoutNetworkOrAnAnswerTheLoginShowsTheNetworkError() throws Exception {
		LoginActivity login = launch();
		type(login, R.id.login_name, "13800000002");
		type(login, R.id.login_password, "staff123");
		ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the app refuses at once, without a request, so the toast is
		// already there.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(login, R.id.login_loginbtn);
		assertEquals(login.getString(R.string.neterror), toast());
		// Network info is restored, so that the next click really sends a request, here to an
		// address where nothing answers.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		System.setProperty("server", "http://127.0.0.1:1");
		// Clears the first toast, so that the wait sees the new one.
		ShadowToast.reset();
		click(login, R.id.login_loginbtn);
		waitFor(() -> login.getString(R.string.neterror).equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		// After the failed request, the stored user is still marked as not logged in (0).
		assertEquals(0, MyApplication.getInstance().getDbUser().getIsLogin());
	}

	@Test
	public void rememberedPasswordIsFilledInOnTheNextStart() throws Exception {
		LoginActivity login = launch();
		type(login, R.id.login_name, "13800000002");
		type(login, R.id.login_password, "staff123");
		click(login, R.id.login_check);
		click(login, R.id.login_loginbtn);
		next(login, HomeActivity.class);
		LoginActivity again = launch();
		assertEquals("13800000002", text(again, R.id.login_name));
		assertEquals("staff123", text(again, R.id.login_password));
		assertTrue(((CheckBox) again.findViewById(R.id.login_check)).isChecked());
		// The field is filled with the password on the next start, but the saved preference does
		// not hold it as plain text.
		assertTrue(!PreferencesUtils.getString(again, "SavePassword").contains("staff123"));
	}
}
