/*
 * Logs a user in, picks the shop they work in, then opens HomeActivity. On creation it marks the
 * stored user as logged out and fills in the username. If remember-password was set, it also fills
 * in the password, passed back through Utile.jiemi. The login button checks input lengths and
 * sends the typed credentials. On StatusSuccess it saves the user, then chains a shop-list request
 * that uses the password string the server returned. No shops goes straight home, one shop is
 * saved as UserSelectShopID, and several open a dialog that forces a choice.
 */
package com.valvibex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valvibex.bean.DBUser;
import com.valvibex.bean.Login;
import com.valvibex.bean.UserShop;
import com.valvibex.http.ApiResponse;
import com.valvibex.impl.OnSubmitListener;
import com.valvibex.submit.SubmitTask;
import com.valvibex.util.PreferencesUtils;
import com.valvibex.util.ServerReturnStatus;
import com.valvibex.util.Utile;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
	private EditText username, password;
	private TextView loginBtn, forgetBtn;
	private CheckBox remenberBtn;
	/**
	 * Copy of the saved remember flag, used only to set the checkbox's starting state.
	 */
	private boolean isLogin;
	/**
	 * Holds whichever request ran last, login or shop list; onDestroy cancels it only while
	 * RUNNING.
	 */
	private SubmitTask task;
	private HashMap<String, String> map;
	/**
	 * Kept from the shop-list response so the dialog's click handler can map the chosen index back
	 * to a shop ID.
	 */
	private UserShop userShop;
	private DBUser dbUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTopView(LoginActivity.this);
		setMyTitle(R.string.login_title);
		dbUser = MyApplication.getInstance().getDbUser();
		// Clearing the flag and writing through setDbUser persists the logged-out state to
		// preferences before the form appears.
		dbUser.setIsLogin(0);
		MyApplication.getInstance().setDbUser(dbUser);
		initMyView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}

	private void initMyView() {
		back.setVisibility(View.GONE);
		username = (EditText) findViewById(R.id.login_name);
		password = (EditText) findViewById(R.id.login_password);
		loginBtn = (TextView) findViewById(R.id.login_loginbtn);
		forgetBtn = (TextView) findViewById(R.id.login_forgetbtn);
		remenberBtn = (CheckBox) findViewById(R.id.login_check);
		// The checkbox gets a listener too, but its click falls to the default case; its state is
		// read only after a successful login.
		loginBtn.setOnClickListener(new OnLoginListener());
		forgetBtn.setOnClickListener(new OnLoginListener());
		remenberBtn.setOnClickListener(new OnLoginListener());
		// Flag 1 means the stored password is in jiami form; if jiemi throws, the trace is
		// printed, the field is left unset and the box is still checked.
		if (dbUser.getIsRemeberPassword() == 1) {
			try {
				password.setText(Utile.jiemi(dbUser.getPassWord()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			isLogin = true;
		} else {
			isLogin = false;
		}
		username.setText(dbUser.getUserName());
		remenberBtn.setChecked(isLogin);
	}

	private void submit() {
		map = new HashMap<String, String>();
		// The typed password is sent as entered; the server replies with a separate password
		// string used for the shop call.
		map.put("UserName", username.getText().toString());
		map.put("Password", password.getText().toString());
		// A dialog message resource and true are passed here, where the shop-list request passes
		// an empty string and false.
		task = new SubmitTask(LoginActivity.this, "https://www.shop-service.example/webapp/account/login.aspx",
				Login.class, new LoginOnSubmitListener(), R.string.logindialogmsg, true);
		task.execute(map);
	}

	private class LoginOnSubmitListener implements OnSubmitListener {
		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			Login loginBean = (Login) result.getObject();
			if (Utile.isEqual(loginBean.getServerReturn(), "StatusSuccess")) {
				dbUser.setIsLogin(1);
				dbUser.setUserName(username.getText().toString());
				dbUser.setPassWordString(loginBean.getPasswordString());
				dbUser.setUserId(loginBean.getUserID());
				// If jiami throws, the remember flag and stored password keep their earlier
				// values, yet the user is still saved as logged in.
				if (remenberBtn.isChecked()) {
					try {
						dbUser.setPassWord(Utile.jiami(password.getText().toString()));
						dbUser.setIsRemeberPassword(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					dbUser.setPassWord("");
					dbUser.setIsRemeberPassword(0);
				}
				// setDbUser writes every field to preferences, so the remember choice survives a
				// restart.
				MyApplication.getInstance().setDbUser(dbUser);
				// The shop list is requested with the server-issued password string, not the typed
				// one.
				submitGetShopList(loginBean.getPasswordString());
			} else if (Utile.isEqual(loginBean.getServerReturn(), "UserNameOrPasswordError")) {
				showToast("用户或密码错误");
			} else
				showToast(ServerReturnStatus.checkReturn(loginBean.getServerReturn()));
		}
	}

	private void submitGetShopList(String passwordString) {
		map = new HashMap<String, String>();
		map.put("UserName", username.getText().toString());
		map.put("Password", passwordString);
		task = new SubmitTask(LoginActivity.this, "https://www.shop-service.example/webapp/shop/userinshop.aspx",
				UserShop.class, new ShopListSubmitListener(), "", false);
		task.execute(map);
	}

	public class ShopListSubmitListener implements OnSubmitListener {
		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			userShop = (UserShop) result.getObject();
			// A null ServerReturn counts as success here, whereas login checks for StatusSuccess.
			if (userShop.getServerReturn() == null) {
				// With no shops HomeActivity opens without touching UserSelectShopID, so any value
				// saved earlier is kept.
				if (userShop.getShopList().isEmpty()) {
					Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (userShop.getShopList().size() != 1) {
						// Name i matches shop list index i, which the dialog's which argument
						// relies on; three shops give a three-name array indexed 0 to 2.
						String[] shoplist = new String[userShop.getShopList().size()];
						for (int i = 0; i < userShop.getShopList().size(); i++) {
							shoplist[i] = userShop.getShopList().get(i).getShopName();
						}
						showShopListDialog(shoplist);
					} else {
						PreferencesUtils.putString(LoginActivity.this, "UserSelectShopID",
								userShop.getShopList().get(0).getShopID());
						Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
						startActivity(intent);
						finish();
					}
				}
			} else {
				showToast(ServerReturnStatus.checkReturn(userShop.getServerReturn()));
			}
		}
	}

	private void showShopListDialog(String[] list) {
		// Item 0 is only shown as checked; nothing is saved until an item is clicked, and the key
		// listener consumes back as well.
		new AlertDialog.Builder(LoginActivity.this).setTitle(getString(R.string.select_user_shop))
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					// 屏蔽按键，必须选择一个店铺
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				}).setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the clicked index into the same list the names were copied
						// from.
						PreferencesUtils.putString(LoginActivity.this, "UserSelectShopID",
								userShop.getShopList().get(which).getShopID());
						Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
						startActivity(intent);
						finish();
						dialog.dismiss();
					}
				}).show();
	}

	private class OnLoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_loginbtn:
				// The username needs at least 11 characters and the password at least 6 before any
				// request; a 10-character name stops here with the phone error.
				if (username.getText().toString().length() < 11)
					showToast(R.string.uselogin_tittle_error_phone);
				else if (password.getText().toString().length() < 6)
					showToast(R.string.uselogin_tittle_error_password);
				else
					submit();
				break;
			case R.id.login_forgetbtn:
				Intent intent = new Intent(LoginActivity.this, FindPassWordActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

}
