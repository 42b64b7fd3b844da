/*
 * Fetches the branch list for a user and the selected shop, and passes the parsed Branch to the
 * caller's CallBack. The constructor stores the context, callback and user ID, then sends the
 * request at once by calling submit. Each call to submit builds a new request map and starts a new
 * SubmitTask, whose listener casts the response and forwards it.
 */
package com.valvibex.util;

import android.content.Context;
import android.util.Log;

import com.valvibex.R;
import com.valvibex.bean.Branch;
import com.valvibex.http.ApiResponse;
import com.valvibex.impl.OnSubmitListener;
import com.valvibex.submit.SubmitTask;

import java.util.HashMap;

public class BranchListSubmit {
	private Context context;
	private HashMap<String, String> map;
	private SubmitTask submitTask;
	private String userID;
	private Branch branch;
	private CallBack callBack;

	public BranchListSubmit(Context context, CallBack callBack, String useId) {
		this.context = context;
		this.callBack = callBack;
		this.userID = useId;
		submit();
	}

	public void submit() {
		map = new HashMap<String, String>();
		map.put("UserID", userID);// 用户ID
		// Reads the shop ID saved in preferences under UserSelectShopID, and sends an empty string
		// when no shop has been selected.
		map.put("ShopID",
				PreferencesUtils.getString(context, "UserSelectShopID", ""));// 店铺ID
		submitTask = new SubmitTask(context,
				"http://www.shop-api.example/webapp/shop/branchList.aspx",
				Branch.class,
				new OnMyBranchListSubmitListener(), R.string.loading, true);
		submitTask.execute(map);

	}

	private class OnMyBranchListSubmitListener implements OnSubmitListener {

		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			// This cast holds because SubmitTask was given Branch.class.
			branch = (Branch) result.getObject();
			callBack.resultBranchList(branch);
			if (null != branch.getBranchList()) {
				Log.e("zwt------>", "BranchList:" + branch.getBranchList()
						+ "  Mybranch:" + branch.getMyBranch() + " ServerReturn:" + branch.getServerReturn());
			}

		}

	}
}
