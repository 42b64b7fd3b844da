package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

	@Test
	public void startShowsTheLoginScreen() throws Exception {
		LoginActivity login = launch();
		assertTrue(login.findViewById(R.id.login_name) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_password) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_check) instanceof CheckBox);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_loginbtn).getVisibility());
		assertEquals(login.getString(R.string.login_title),
				((android.widget.TextView) login.findViewById(R.id.top_appname)).getText().toString());
	}
}
