/*
 * Mutable record of the signed-in user. The constructor sets every field this class keeps in one
 * step, and the setters change them one at a time. Being Serializable, the whole object can be
 * stored and restored as one value.
 */
package com.valvibex.bean;

import java.io.Serializable;

/**
 * 登录用户信息，由MyApplication保存在SharedPreferences中
 */
public class DBUser implements Serializable {

	private String userId;
	/**
	 * The login and remember-password flags are ints; nothing in this class gives particular
	 * values a meaning, so callers decide what they encode.
	 */
	private int isLogin;
	private int isRemeberPassword;
	private String userName;
	private String passWord;
	/**
	 * This is kept apart from passWord. Both are set only through the constructor or their
	 * setters, and this class never derives one from the other.
	 */
	private String passWordString;

	/**
	 * shopCount, latitude and longitude are taken for the caller's sake and not kept: nothing
	 * reads them.
	 */
	public DBUser(String userId, int isLogin, int isRemeberPassword, int shopCount, float latitude,
			float longitude, String userName, String passWord, String passWordString) {
		this.userId = userId;
		this.isLogin = isLogin;
		this.isRemeberPassword = isRemeberPassword;
		this.userName = userName;
		this.passWord = passWord;
		this.passWordString = passWordString;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public int getIsRemeberPassword() {
		return isRemeberPassword;
	}

	public void setIsRemeberPassword(int isRemeberPassword) {
		this.isRemeberPassword = isRemeberPassword;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getPassWordString() {
		return passWordString;
	}

	public void setPassWordString(String passWordString) {
		this.passWordString = passWordString;
	}

	@Override
	public String toString() {
		// toString leaves out both password fields, so logging a DBUser does not print them.
		return "DBUser [userId=" + userId + ", userName=" + userName + ", isLogin=" + isLogin
				+ ", isRemeberPassword=" + isRemeberPassword + "]";
	}
}
