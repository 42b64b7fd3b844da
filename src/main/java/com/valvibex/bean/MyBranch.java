/*
 * Serializable pair of a branch ID and a branch name, both kept as strings, whose toString prints
 * both for logging.
 */
package com.valvibex.bean;

import java.io.Serializable;

public class MyBranch implements Serializable{

	/**
	 * Stored exactly as given; nothing here parses it as a number.
	 */
	private String MyBranchID;
	
	private String MyBranchName;

	public String getMyBranchID() {
		return MyBranchID;
	}

	public void setMyBranchID(String myBranchID) {
		MyBranchID = myBranchID;
	}

	public String getMyBranchName() {
		return MyBranchName;
	}

	public void setMyBranchName(String myBranchName) {
		MyBranchName = myBranchName;
	}

	
	@Override
	public String toString() {
		return "MyBranch [MyBranchID=" + MyBranchID + ", MyBranchName="
				+ MyBranchName + "]";
	}
	
}
