/*
 * Screen for resetting a password with an SMS code. Both buttons share one click listener that
 * reads all four fields and branches on the view id. Sending a code needs a valid phone and posts
 * PhoneNumber. Confirming checks the phone, a 4-character code, a password of at least 6
 * characters and a matching repeat, then posts NewPassword and ValidCode. Both requests reuse
 * phoneCodeTask, and their listeners treat "StatusSuccess" as success, with a successful reset
 * finishing the screen.
 */
package com.valvibex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvibex.bean.FindPassWord;
import com.valvibex.bean.ParentBean;
import com.valvibex.http.ApiResponse;
import com.valvibex.impl.OnSubmitListener;
import com.valvibex.submit.SubmitTask;
import com.valvibex.util.ServerReturnStatus;
import com.valvibex.util.Utile;

import java.util.HashMap;

public class FindPassWordActivity extends BaseActivity {
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText passwordEdit;
	private EditText passwordAgainEdit;
	private TextView sure;
	private TextView smsCode;
	private String phone;
	private String code;
	private String passowrd;
	private String passwordAgain;
	/**
	 * Starts empty, so the phone field opens blank.
	 */
	private String phoneNumber = "";// 找回密码里的手机号码
	private HashMap<String, String> parentMap;
	private SubmitTask phoneCodeTask;
	private HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		initMyView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both submits store their task here, so only the most recent one is cancelled.
		if (phoneCodeTask != null
				&& phoneCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
			phoneCodeTask.cancel(true);
		}
	}

	private void initMyView() {
		phoneEdit = (EditText) findViewById(R.id.findpassword_phonenumber);
		codeEdit = (EditText) findViewById(R.id.findpassword_code);
		passwordEdit = (EditText) findViewById(R.id.findpassword_password);
		passwordAgainEdit = (EditText) findViewById(R.id.findpassword_passwordagain);
		sure = (TextView) findViewById(R.id.findpassword_sure);
		smsCode = (TextView) findViewById(R.id.findpassword_sendsms);
		sure.setOnClickListener(new onFindPassWordClickImpl());
		smsCode.setOnClickListener(new onFindPassWordClickImpl());

		phoneEdit.setText(phoneNumber);
	}

	private class onFindPassWordClickImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			phone = phoneEdit.getText().toString();
			code = codeEdit.getText().toString();
			passowrd = passwordEdit.getText().toString();
			passwordAgain = passwordAgainEdit.getText().toString();
			switch (v.getId()) {
			case R.id.findpassword_sendsms:
				// A valid phone is exactly 11 characters and begins with "1", for example "1"
				// followed by ten digits. Anything else shows the phone error.
				if (phone.length() == 11 && phone.startsWith("1")) {
					phoneCodeSubmit();
				} else {
					showToast(R.string.uselogin_tittle_error_phone);
				}
				break;
			case R.id.findpassword_sure:
				if (phone.length() != 11 || !phone.startsWith("1")) {
					showToast(R.string.uselogin_tittle_error_phone);
					return;
				}
				// The code must be exactly 4 characters long.
				if (code.length() != 4) {
					showToast(R.string.code_error);
					return;
				}
				if (!(passowrd.length() >= 6)) {
					showToast(R.string.uselogin_tittle_error_password);
					return;
				}
				// The repeat must equal the password. A mismatch reuses the password error
				// message.
				if (!(passowrd == passwordAgain || passowrd
						.equals(passwordAgain))) {
					showToast(R.string.uselogin_tittle_error_password);
					return;
				}
				findPassWordSubmit();
				break;
			}
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void phoneCodeSubmit() {
		map = new HashMap<String, String>();
		map.put("PhoneNumber", phoneEdit.getText().toString());
		phoneCodeTask = new SubmitTask(this,
				"http://www.shop.example/sms_validcode/post.aspx", ParentBean.class,
				new OnRequestSubmitListener(), R.string.getjmzcodemsg, true);
		phoneCodeTask.execute(map);
	}

	/**
	 * 找回密码
	 */
	private void findPassWordSubmit() {
		parentMap = new HashMap<String, String>();
		// Read from the confirmation field, which matches the password after the checks above.
		// This request carries no phone number.
		parentMap.put("NewPassword", passwordAgainEdit.getText().toString());
		parentMap.put("ValidCode", codeEdit.getText().toString());
		phoneCodeTask = new SubmitTask(this, "https://www.shop.example/webapp/account/password_reset.aspx",
				FindPassWord.class, new OnFindPassWordSubmitListener(),
				R.string.loading, true);
		phoneCodeTask.execute(parentMap);
	}

	/**
	 * 找回密码回调处理
	 */
	private class OnFindPassWordSubmitListener implements OnSubmitListener {
		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			// A null bean shows nothing. Otherwise any non-success return is turned into a message
			// by ServerReturnStatus.checkReturn.
			FindPassWord findPassWordBean = (FindPassWord) result.getObject();
			if (findPassWordBean != null) {
				if (Utile.isEqual(findPassWordBean.getServerReturn(),
						"StatusSuccess")) {
					showToast(R.string.findpassword_suss);
					finish();
				} else {
					showToast(ServerReturnStatus.checkReturn(findPassWordBean
							.getServerReturn()));
				}
			}
		}
	}

	/**
	 * 获取验证码回调处理
	 */
	private class OnRequestSubmitListener implements OnSubmitListener {
		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {

			// Success here only shows a toast and keeps the screen open for entering the code.
			ParentBean parentBean = (ParentBean) result.getObject();
			if (parentBean != null) {
				if (Utile.isEqual(parentBean.getServerReturn(),
						"StatusSuccess")) {
					showToast(R.string.code_suss);
				} else {
					showToast(ServerReturnStatus.checkReturn(parentBean
							.getServerReturn()));
				}
			}
		}
	}
}
