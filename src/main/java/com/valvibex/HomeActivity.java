/*
 * Shows the home screen, a grid menu of six entries, and fetches the user's branch in the
 * background. Each entry pairs a drawable, a string resource and a target activity class, and the
 * entries go to GridAdapter. On creation the screen sends the session user ID and the saved shop
 * ID through SubmitTask. The success listener gives the parsed Branch to the adapter, saves or
 * clears the branch preferences, and retitles the screen. onResume also rebuilds the title from
 * the saved branch name, and onStop tears down the request.
 */
package com.valvibex;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.valvibex.adapter.GridAdapter;
import com.valvibex.bean.Branch;
import com.valvibex.bean.DBUser;
import com.valvibex.http.ApiResponse;
import com.valvibex.impl.OnSubmitListener;
import com.valvibex.submit.SubmitTask;
import com.valvibex.util.Logger;
import com.valvibex.util.PreferencesUtils;
import com.zxing.acitivity.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends BaseActivity {
	private HashMap<String, String> paramsMap;
	/**
	 * Branch request started in onCreate, kept so onStop can call destorySelf on it.
	 */
	private SubmitTask task;
	/**
	 * Scratch reference for building grid entries; each entry gets a fresh map so list items never
	 * share one instance.
	 */
	private HashMap<String, Object> map;
	private List<HashMap<String, Object>> list;
	private GridAdapter adapter;
	private GridView gridView;
	/**
	 * Session user from MyApplication; its user ID is the UserID parameter of the branch request.
	 */
	private DBUser dbUser;
	/**
	 * Last parsed branch response, also handed to the adapter.
	 */
	private Branch branch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initTopView(HomeActivity.this);
		startTimerCheckOrder();
		back.setVisibility(View.GONE);
		// dbUser must be read before sumitGetBranch, which dereferences it for the UserID
		// parameter.
		dbUser = MyApplication.getInstance().getDbUser();
		// The branch listener calls adapter.setBranch, so the adapter built in initMyView must
		// exist by the time the response is delivered.
		sumitGetBranch();
		initMyView();
	}

	private void initMyView() {
		gridView = (GridView) findViewById(R.id.home_grid);
		list = new ArrayList<HashMap<String, Object>>();
		map = new HashMap<String, Object>();
		// Entries use the keys img, text and clazz, and list order is grid order.
		map.put("img", R.drawable.bg_dingdan);
		map.put("text", R.string.myorder_title);
		map.put("clazz", MyOrderActivity.class);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.bg_saomiao);
		map.put("text", R.string.erweima_title);
		map.put("clazz", MipcaActivityCapture.class);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.user_verification);
		map.put("text", R.string.Manual_verification_title);
		map.put("clazz", UserVerifiCationActivity.class);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.icon_search_search);
		map.put("text", R.string.Manual_verification_by_orderid);
		map.put("clazz", OrderIDSearchActivity.class);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.menu_setting);
		map.put("text", R.string.setting_title);
		map.put("clazz", SettingActivity.class);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.menu_exit);
		map.put("text", R.string.eixt_title);
		// The exit entry just targets LoginActivity, whose onCreate clears the saved login flag.
		map.put("clazz", LoginActivity.class);
		list.add(map);
		adapter = new GridAdapter(this, list);
		gridView.setAdapter(adapter);
	}

	private void sumitGetBranch() {
		paramsMap = new HashMap<String, String>();
		paramsMap.put("UserID", dbUser.getUserId());
		// Shop ID saved by LoginActivity once a shop is chosen; the empty-string default is sent
		// if none was ever saved.
		paramsMap.put("ShopID", PreferencesUtils.getString(this, "UserSelectShopID", ""));
		task = new SubmitTask(HomeActivity.this, "http://www.shop-service.example/webapp/shop/branchList.aspx",
				Branch.class, new MyBranchOnSubmitListener(), "", false);
		task.execute(paramsMap);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start records this screen as the application's current activity.
		MyApplication.getInstance().setCurrentActivity(this);
		Logger.i("-->HomeActivity", "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.i("-->HomeActivity", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i("-->HomeActivity", "onResume");
		onResumTimer();
		// Branch_Name stays empty until a branch response with a list has been saved, so the title
		// can be just the home title plus a space.
		setMyTitle(getString(R.string.home_title) + " " + PreferencesUtils.getString(HomeActivity.this, "Branch_Name", ""));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// destorySelf is called whenever a request was created, whether or not it has finished.
		if (task != null) {
			Logger.e("-->HomeActivity", "取消提交任务");
			task.destorySelf();
		}

	}

	private class MyBranchOnSubmitListener implements OnSubmitListener {
		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			// The cast relies on SubmitTask having parsed the response into Branch.class, the type
			// passed to it above.
			branch = (Branch) result.getObject();
			adapter.setBranch(branch);
			// A non-null branch list is taken to mean getMyBranch is present too; its ID and name
			// become Branch_ID and Branch_Name.
			if (branch.getBranchList() != null) {
				PreferencesUtils.putString(HomeActivity.this, "Branch_ID", branch.getMyBranch().getMyBranchID());
				PreferencesUtils.putString(HomeActivity.this, "Branch_Name", branch.getMyBranch().getMyBranchName());
				Logger.e("-->HomeActivity", "BranchList:" + branch.getBranchList() + "  Mybranch:"
						+ branch.getMyBranch() + " ServerReturn:" + branch.getServerReturn());
			} else
				PreferencesUtils.putNullValue(HomeActivity.this);
			// Unlike onResume, this title trims the saved name.
			setMyTitle(getString(R.string.home_title) + " "
					+ PreferencesUtils.getString(HomeActivity.this, "Branch_Name", "").trim());
		}
	}

}
