/*
 * Response bean for the branch-list request. It holds the branches, the user's own branch, and the
 * server return value inherited from ParentBean.
 */
package com.valvibex.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Branch extends ParentBean implements Serializable{
	
	private ArrayList<BranchList> BranchList;
	
	private MyBranch MyBranch;
	
	public ArrayList<BranchList> getBranchList() {
		return BranchList;
	}

	public void setBranchList(ArrayList<BranchList> branchList) {
		this.BranchList = branchList;
	}



	public MyBranch getMyBranch() {
		return MyBranch;
	}

	public void setMyBranch(MyBranch myBranch) {
		MyBranch = myBranch;
	}

	/**
	 * Prints both fields and the inherited server return, for logging.
	 */
	@Override
	public String toString() {
		return "Branch [BranchList=" + BranchList + ", MyBranch=" + MyBranch
				+ ", getServerReturn()=" + getServerReturn() + "]";
	}

	
}
