package com.valvibex.bean;

import java.io.Serializable;

/**
 * Login reply that adds the user's id and a password string to the inherited ServerReturn code.
 */
public class Login extends ParentBean implements Serializable {

	private String UserID;

	private String PasswordString;

	public String getUserID() {
		return UserID;
	}

	public String getPasswordString() {
		return PasswordString;
	}
}
