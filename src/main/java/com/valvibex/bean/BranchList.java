package com.valvibex.bean;

import java.io.Serializable;

/**
 * Holds a branch id and name; with no setters, its fields can only be filled by reflection, as the
 * Gson parsing in SubmitTask does.
 */
public class BranchList implements Serializable {

	private String BranchID;

	private String BranchName;

	public String getBranchID() {
		return BranchID;
	}

	public String getBranchName() {
		return BranchName;
	}
}
