/*
 * Collects a QR code ID and a password, checks both are filled in, and sends them through
 * MyOrderDetaileSubmit, whose destroy is called when the activity is destroyed.
 */
package com.valvibex;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvibex.util.MyOrderDetaileSubmit;

public class UserVerifiCationActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView verificationBtn;
	private MyOrderDetaileSubmit detaileSubmit;
	private EditText qrCodeIdEdt, passwordEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userverification);
		initTopView(this);
		setMyTitle(R.string.Manual_verification_title);

		initMyView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (detaileSubmit != null) {
			detaileSubmit.destroy();
		}
	}

	private void initMyView() {
		qrCodeIdEdt = (EditText) findViewById(R.id.useverification_qrcodeidnumber);
		passwordEdt = (EditText) findViewById(R.id.useverification_password);
		verificationBtn = (TextView) findViewById(R.id.useverification_do);
		verificationBtn.setOnClickListener(this);

	}

	private void submit() {
		// Each tap makes a new submitter with "0" as its first argument; only the latest one is
		// kept in the field, and that is the one onDestroy destroys.
		detaileSubmit = new MyOrderDetaileSubmit(this, "0", passwordEdt
				.getText().toString(), qrCodeIdEdt.getText().toString());
		detaileSubmit.submit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.useverification_do:

			// Both fields must be non-empty; the first empty one shows its own message and nothing
			// is sent.
			if (qrCodeIdEdt.getText().length() <= 0) {
				showToast(R.string.useverification_enter_qrcodeidnumber_error);
				break;
			}
			if (passwordEdt.getText().length() <= 0) {
				showToast(R.string.useverification_enter_cadenumber_error);
				break;
			}
			submit();
			break;

		default:
			break;
		}
	}
}
