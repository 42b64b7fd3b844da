/*
 * Drives the password-reset screen, reached from the login screen's forget button, through a full
 * reset, through the form's local checks and through the server's refusals. Each test types into
 * the phone, code and two password fields, clicks send-SMS or confirm, and reads the toast that
 * follows. The shared test server records the last code texted to a number, so a test can read
 * that code back or check that none was sent.
 */
package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FindPassWordActivityTest extends AppTest {

	/**
	 * Starts from a freshly launched login screen, so each test begins with an empty reset form.
	 */
	private static FindPassWordActivity find() throws Exception {
		LoginActivity login = launch();
		click(login, R.id.login_forgetbtn);
		return next(login, FindPassWordActivity.class);
	}

	@Test
	public void aTextedCodeResetsThePasswordAndTheNewOneLogsIn() throws Exception {
		FindPassWordActivity find = find();
		type(find, R.id.findpassword_phonenumber, "13800000001");
		click(find, R.id.findpassword_sendsms);
		// Sending the code is asynchronous, so the test waits for the success toast before it asks
		// the server for the recorded code.
		waitFor(() -> find.getString(R.string.code_suss).equals(toast()));
		String code = server.lastCode("13800000001");
		assertNotNull(code);
		type(find, R.id.findpassword_code, code);
		type(find, R.id.findpassword_password, "newpass1");
		type(find, R.id.findpassword_passwordagain, "newpass1");
		click(find, R.id.findpassword_sure);
		waitFor(find::isFinishing);
		assertEquals(find.getString(R.string.findpassword_suss), toast());
		// Logging in with the new password shows that the server stored it.
		home("13800000001", "newpass1", 0);
	}

	@Test
	public void theFormsChecksStopBeforeAnythingIsSent() throws Exception {
		FindPassWordActivity find = find();
		String phoneError = find.getString(R.string.uselogin_tittle_error_phone);
		String passwordError = find.getString(R.string.uselogin_tittle_error_password);
		// A number that does not start with 1 fails the phone check on both buttons. Each later
		// step fixes one field, so the next check is reached: the phone, then the code length,
		// then the password length, then whether the two passwords match.
		type(find, R.id.findpassword_phonenumber, "23800000001");
		click(find, R.id.findpassword_sendsms);
		assertEquals(phoneError, toast());
		click(find, R.id.findpassword_sure);
		assertEquals(phoneError, toast());
		type(find, R.id.findpassword_phonenumber, "13800000001");
		type(find, R.id.findpassword_code, "123");
		click(find, R.id.findpassword_sure);
		assertEquals(find.getString(R.string.code_error), toast());
		type(find, R.id.findpassword_code, "1234");
		type(find, R.id.findpassword_password, "abc12");
		type(find, R.id.findpassword_passwordagain, "abc12");
		click(find, R.id.findpassword_sure);
		assertEquals(passwordError, toast());
		type(find, R.id.findpassword_password, "abc123");
		type(find, R.id.findpassword_passwordagain, "abc124");
		click(find, R.id.findpassword_sure);
		assertEquals(passwordError, toast());
		// No code is recorded for the number, so none of the refused attempts got as far as the
		// server.
		assertNull(server.lastCode("13800000001"));
	}

	@Test
	public void theServersRefusalsShowTheirMessages() throws Exception {
		FindPassWordActivity find = find();
		type(find, R.id.findpassword_phonenumber, "13900000000");
		click(find, R.id.findpassword_sendsms);
		waitFor(() -> "用户不存在".equals(toast()));
		type(find, R.id.findpassword_phonenumber, "13800000001");
		// Picks a code that differs from any code the server holds for the number, so the refusal
		// cannot fail by chance.
		type(find, R.id.findpassword_code, "0000".equals(server.lastCode("13800000001")) ? "0001" : "0000");
		type(find, R.id.findpassword_password, "abc123");
		type(find, R.id.findpassword_passwordagain, "abc123");
		click(find, R.id.findpassword_sure);
		waitFor(() -> "验证码错误".equals(toast()));
		// A refused reset keeps the screen open.
		assertTrue(!find.isFinishing());
	}
}
