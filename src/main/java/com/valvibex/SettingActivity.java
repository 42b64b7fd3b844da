/*
 * Shows a settings list with a refresh timer row and, when the shop has branches, a branch row,
 * and saves each choice to preferences. The Branch in the "branch" extra decides the start: with
 * none, branch data is requested through BranchListSubmit and resultBranchList builds the list
 * when it arrives; with no server status, or with "BranchNotExist", the list is built at once; any
 * other status shows a message, calls putNullValue on the preferences and closes. The timer is
 * paused while a choice dialog is open and resumed or restarted when it closes.
 */
package com.valvibex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvibex.adapter.SettingAdapter;
import com.valvibex.bean.Branch;
import com.valvibex.bean.BranchList;
import com.valvibex.bean.DBUser;
import com.valvibex.util.BranchListSubmit;
import com.valvibex.util.CallBack;
import com.valvibex.util.Logger;
import com.valvibex.util.PreferencesUtils;
import com.valvibex.util.ServerReturnStatus;
import com.valvibex.util.Utile;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, CallBack {
	// ************************************变量
	private boolean branchNotExist;
	// ************************************控件
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Scratch reference reused for whichever row is being built or updated; it does not stay tied
	 * to one row.
	 */
	private HashMap<String, String> map;
	private ListView mListView;
	private SettingAdapter sAdapter;
	// ************************************方法变量
	private String[] timerName = new String[7];
	private int[] timer = new int[7];
	/**
	 * Checked index of the timer dialog; it starts at 0 for each new instance and is not read back
	 * from preferences.
	 */
	private int timePosition;
	/**
	 * Branch names in the same order as branch.getBranchList(), so a dialog index also picks the
	 * matching BranchList entry for its ID.
	 */
	private String[] branchName;
	private int attrPosition;
	private DBUser dbUser;
	private BranchListSubmit branchSubmit;
	private Branch branch;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		initTopView(this);
		startTimerCheckOrder();
		setMyTitle(R.string.setting_title);

		branch = (Branch) getIntent().getExtras().getSerializable("branch");
		if (branch == null) {
			dbUser = MyApplication.getInstance().getDbUser();
			// The request reports back through resultBranchList, which builds the list; nothing is
			// shown until then.
			branchSubmit = new BranchListSubmit(this, this, dbUser.getUserId());
		} else if (branch.getServerReturn() == null) {
			initData();
		} else {
			if (Utile.isEqual(branch.getServerReturn(), "BranchNotExist")) {
				branchNotExist = true;
				initData();
			} else {
				showToast(ServerReturnStatus.checkReturn(branch
						.getServerReturn()));
				PreferencesUtils.putNullValue(context);
				finish();
			}
		}

	}

	private void initData() {
		mListView = (ListView) findViewById(R.id.setting_list);

		timerName[0] = getString(R.string.setting_timer_0);
		timerName[1] = getString(R.string.setting_timer_1);
		timerName[2] = getString(R.string.setting_timer_3);
		timerName[3] = getString(R.string.setting_timer_5);
		timerName[4] = getString(R.string.setting_timer_10);
		timerName[5] = getString(R.string.setting_timer_15);
		timerName[6] = getString(R.string.setting_timer_30);

		// Seconds per option, matching timerName by index: for example index 3 stores 300, i.e.
		// five minutes.
		timer[0] = 0;
		timer[1] = 60;
		timer[2] = 180;
		timer[3] = 300;
		timer[4] = 600;
		timer[5] = 900;
		timer[6] = 1800;

		list = new ArrayList<HashMap<String, String>>();
		map = new HashMap<String, String>();
		map.put("name", getString(R.string.setting_timer_title));
		// Shows the last saved label, or the not-set text when no label has been saved yet.
		map.put("value", PreferencesUtils.getString(context,
				"Branch_Time_Name", getString(R.string.setting_donot_setting)));
		list.add(map);
		if (!branchNotExist) {
			// Names are copied in list order so index i here matches getBranchList().get(i) in the
			// branch dialog.
			branchName = new String[branch.getBranchList().size()];
			for (int i = 0; i < branch.getBranchList().size(); i++) {
				BranchList branchList = branch.getBranchList().get(i);
				branchName[i] = branchList.getBranchName();
			}

			map = new HashMap<String, String>();
			map.put("name", getString(R.string.setting_shop_title));
			// Defaults to the branch's own name, trimmed, until one is chosen in the dialog.
			map.put("value",
					PreferencesUtils.getString(context, "Branch_Name",
							branch.getMyBranch().getMyBranchName().trim()));
			list.add(map);
		}
		sAdapter = new SettingAdapter(this, list);
		mListView.setAdapter(sAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApplication.getInstance().setCurrentActivity(this);
		Logger.i("-->SettingActivity", "onStart");
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		// Pauses the timer before any dialog; the dialogs' Back and choice handlers and the
		// no-dialog branch bring it back with onResumTimer or onStartNewTimer.
		onPauseTimer(0);
		if (position == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.select_timer))
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Only the first Back event resumes, so a held key does not resume
							// repeatedly; returning false lets the dialog still handle Back and
							// close.
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
								onResumTimer();
							}
							return false;
						}
					});
			builder.setSingleChoiceItems(timerName, timePosition,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Updates row 0 in place and notifies the adapter, then stores both
							// the seconds and the label so initData can show the label next time.
							timePosition = which;
							map = list.get(0);
							map.put("value", timerName[which]);
							sAdapter.notifyDataSetChanged();

							PreferencesUtils.putInt(context, "Branch_Time",
									timer[which]);
							PreferencesUtils.putString(context,
									"Branch_Time_Name", timerName[which]);
							// Starts a timer with the new interval instead of resuming the paused
							// one; picking index 4, for example, stores 600 and starts with 600.
							onStartNewTimer(timer[which]);

							dialog.dismiss();
						}
					});
			builder.show();

		} else if (position == 1) {
			// The branch can only be changed while no branch ID is assigned; otherwise a tap on
			// row 1 only resumes the timer paused above.
			if (branch.getMyBranch().getMyBranchID().length() <= 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.select_shop_branch))
						.setOnKeyListener(
								new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(
											DialogInterface dialog,
											int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK
												&& event.getRepeatCount() == 0) {
											onResumTimer();
										}
										return false;
									}
								});
				builder.setSingleChoiceItems(branchName, attrPosition,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Saves the ID of the same-index BranchList entry together with
								// its name; Branch_Name is what initData shows next time.
								attrPosition = which;
								map = list.get(1);
								map.put("value", branchName[which]);
								sAdapter.notifyDataSetChanged();

								PreferencesUtils.putString(context,
										"Branch_ID", branch.getBranchList()
												.get(which).getBranchID());
								PreferencesUtils.putString(context,
										"Branch_Name", branchName[which]);
								onResumTimer();

								dialog.dismiss();

							}
						});
				builder.show();
			} else {
				onResumTimer();
			}
		}
	}

	@Override
	public void resultBranchList(Branch branch) {
		// Keeps the fetched Branch, which onItemClick later reads for the branch row and its IDs.
		this.branch = branch;
		// With a list, initData builds both rows since branchNotExist is still false; without one,
		// only the status message is shown and no list is built.
		if (branch.getBranchList() != null) {
			Logger.e("-->回调函数", "BranchList:" + branch.getBranchList()
					+ "  Mybranch:" + branch.getMyBranch() + " ServerReturn:"
					+ branch.getServerReturn());
			initData();
		} else {
			showToast(ServerReturnStatus.checkReturn(branch.getServerReturn()));
		}

	}

}
