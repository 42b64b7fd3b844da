/*
 * Receives the parsed branch-list response from BranchListSubmit after its request succeeds.
 */
package com.valvibex.util;

import com.valvibex.bean.Branch;

public interface CallBack {
	
	public abstract void resultBranchList(Branch branch);
	
}
