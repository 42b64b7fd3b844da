/*
 * Checks whether the server has a newer app version and tells the user with a toast. The
 * constructor reads the installed versionName and keeps the default if the package lookup fails.
 * refreSubmit sends the version query, and the listener compares the server's version with the
 * installed one using Utile.isNewVersion.
 */
package com.valvibex.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valvibex.BaseActivity;
import com.valvibex.R;
import com.valvibex.bean.RefreBean;
import com.valvibex.http.ApiResponse;
import com.valvibex.impl.OnSubmitListener;
import com.valvibex.submit.SubmitTask;

import java.util.HashMap;

public class RefreUtile {
	private SubmitTask refreTask;
	public HashMap<String, String> map;
	private Context context;
	private BaseActivity activity;
	private boolean isMsg;
	private RefreBean refreBean;
	private String version = "1.1.1";

	public RefreUtile(Context context, boolean isMsg) {

		this.context = context;
		this.isMsg = isMsg;
		// The cast requires the context to be a BaseActivity, which the listener uses to show
		// toasts.
		this.activity = (BaseActivity) context;
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "1.1.1";
		}

	}

	/***
	 * 
	 * @Description 查询最新版本信息
	 */

	public void refreSubmit() {

		map = new HashMap<String, String>();

		map.put("Type", "andriod_business");

		refreTask = new SubmitTask(context, "http://www.shop-api.example/webapp/versions/info.aspx", RefreBean.class,
				new OnRefreListSubmitListener(), "", false);
		refreTask.execute(map);

	}

	private class OnRefreListSubmitListener implements OnSubmitListener {

		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			refreBean = (RefreBean) result.getObject();
			if (refreBean != null && refreBean.getVersion() != null) {
				if (Utile.isNewVersion(refreBean.getVersion(), version)) {
					activity.showToast(R.string.foundnewversion);
				} else {
					// A newer version is always announced. The versionerror toast appears only
					// when isMsg is true, both when no newer version is found and when the
					// response has no version.
					if (isMsg) {
						activity.showToast(R.string.versionerror);
					}

				}
			} else {
				if (isMsg) {
					activity.showToast(R.string.versionerror);
				}
			}
		}

	}
}
