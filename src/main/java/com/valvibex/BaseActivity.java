/*
 * Base screen that the app's activities extend. It records the screen size, registers itself as
 * the static instance and as MyApplication's current activity, and offers a top bar, back-key
 * handling, toasts, dialogs and a loading view. It also polls for orders waiting to ship.
 * startTimerCheckOrder, onResumTimer and onStartNewTimer start a service through one static
 * intent, with a "time" extra. submitGetNewOrder queries the orders, and its listener restarts
 * that timer. If orders exist, it posts a status-bar notification when the app is in the
 * background, or plays a sound and shows a dialog when it is in front. handler stores an interval
 * in restartTimer, which then wins over the saved "Branch_Time".
 */
package com.valvibex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvibex.bean.MyOrderList;
import com.valvibex.http.ApiResponse;
import com.valvibex.impl.OnSubmitListener;
import com.valvibex.submit.SubmitTask;
import com.valvibex.util.Logger;
import com.valvibex.util.PreferencesUtils;
import com.valvibex.util.RefreUtile;
import com.valvibex.util.Utile;

import java.util.HashMap;

public class BaseActivity extends Activity {
	public int screenWidth;
	public int screenHeight;
	private long exitTime;
	protected TextView back;
	protected TextView more;
	private TextView title;
	private Dialog myDialog;
	protected LinearLayout loading;
	private LinearLayout dialogLayout;
	private ImageView imaLoad;
	private ImageView dialogImg;
	private TextView dialogMsg;
	/**
	 * Static and overwritten by every onCreate, so it holds the most recently created subclass,
	 * not necessarily the visible one.
	 */
	private static BaseActivity instance;
	/**
	 * Refreshed from MyApplication in onStart, and again before the order dialog is shown. It owns
	 * dialogs and serves as the preferences context, so it is null until the first onStart.
	 */
	private Activity currentActivity;

	private AlertDialog alertDialog;
	/**
	 * Shared by every subclass and created only once, so all stopService and startService calls
	 * target the same service. Each putExtras call overwrites the previous "time" key.
	 */
	private static Intent intent;// 定时器的参数intent
	private static final String SETTINGS_UPDATE_TIMER = "com.valvibex.timer";
	private static final String SETTINGS_UPDATE_UI = "com.valvibex.notification";
	private static final String SERVERNAME = "com.valvibex.util.TimeService";

	private NotificationManager notificationM;
	private final int TAG_NOTIFY = 100;
	/**
	 * Interval received by handler. When it is nonzero it is used instead of the saved
	 * "Branch_Time"; startTimer(0) resets it to 0.
	 */
	private static int restartTimer = 0;

	private HashMap<String, String> map;
	private SubmitTask submitTask;
	private MyOrderList orderList;
	private int notificationTime;// 返回的通知时间

	/**
	 * Size of the last order list, shown in both the notification text and the dialog.
	 */
	private int notificationNum = 0;

	private static final String MYORDERSTATUS = "myOrderStatusInfo";

	// 获取BaseActivity实例
	public static BaseActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化屏幕宽高(适配)
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		new RefreUtile(this, false).refreSubmit();

		instance = this;
		MyApplication.getInstance().setCurrentActivity(this);

		// Built only when still null, so later activities reuse the first one's intent.
		if (intent == null) {
			intent = new Intent().setClassName(this, SERVERNAME);
		}
		Logger.i("-->BaseActivity", "onCreate");

	}

	/**
	 * 初始化头部view
	 * 
	 * @param activity
	 */
	protected void initTopView(Activity activity) {
		back = (TextView) activity.findViewById(R.id.top_back);
		title = (TextView) activity.findViewById(R.id.top_appname);
		more = (TextView) activity.findViewById(R.id.top_more);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				acitivityEixst();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and true is returned, so the default finish never runs; acitivityEixst
		// decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			acitivityEixst();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	// 判断是否退出当前activity
	private void acitivityEixst() {
		if (getClass().getName().contains("HomeActivity")
				|| getClass().getName().contains("LoginActivity")) {
			if (System.currentTimeMillis() - exitTime > 2 * 1000) {
				showToast(R.string.eixtapp);
				exitTime = System.currentTimeMillis();
			} else {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
			}
		} else {
			Logger.i("-->BaseActivity", " 返回上一个界面");
			finish();
		}
	}

	public void showToast(String toast) {
		Toast.makeText(getBaseContext(), toast, 1000).show();
	}

	public void showToast(int s) {
		Toast.makeText(getBaseContext(), getString(s), 1000).show();
	}

	/**
	 * Built on currentActivity rather than this, and the confirm button finishes that activity.
	 */
	public void showAlertDialog(String msg) {
		new AlertDialog.Builder(currentActivity).setMessage(msg)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						currentActivity.finish();
					}
				}).show();
	}

	public void setMyTitle(String name) {
		title.setText(name);
	}

	public void setMyTitle(int id) {
		title.setText(getString(id));
	}

	/**
	 * 启动timer
	 */
	public void startTimerCheckOrder() {
		// Runs only when Utile.getSaveSettingInfo is true. An interval of 0 (no restartTimer and
		// no saved value) leaves the service stopped.
		if (Utile.getSaveSettingInfo(this)) {
			setNotificationTimer(restartTimer != 0 ? restartTimer : PreferencesUtils.getInt(this, "Branch_Time", 0));
		}

	}

	/**
	 * 设置timer
	 * 
	 * @param timer
	 */
	private void setNotificationTimer(int timer) {

		startTimer(timer);

	}

	/**
	 * 清除定时器
	 * 
	 * @param timer
	 */

	public void onPauseTimer(int timer) {
		// Stops the service named by the shared intent without starting it again.
		stopService(intent);
	}

	/**
	 * 初始化加载view
	 */
	protected void initLoading() {
		// Needs a layout containing R.id.loading. destroyLoading checks for null, so it can be
		// called before this.
		loading = (LinearLayout) findViewById(R.id.loading);
		imaLoad = (ImageView) loading.findViewById(R.id.loadpageimg);
		loading.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		imaLoad.startAnimation(animation);
	}

	/**
	 * 取消加载界面
	 */
	protected void destroyLoading() {
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	public void showMyDialog(String msg) {
		// Every call creates a new Dialog and replaces myDialog, so dissMyDialog can only dismiss
		// the latest one.
		myDialog = new Dialog(this);
		dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_dialog, null);
		dialogImg = (ImageView) dialogLayout.findViewById(R.id.dialog_img);
		dialogMsg = (TextView) dialogLayout.findViewById(R.id.dialog_msg);

		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			dialogImg.startAnimation(operatingAnim);
		}
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(dialogLayout);
		myDialog.setCancelable(true);
		myDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.bg_dialog_delete);
		dialogMsg.setText(msg);
		myDialog.show();
	}

	/**
	 * 取消dialog
	 */
	public void dissMyDialog() {
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
	}

	/**
	 * 网络判断
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// No active network counts as disconnected.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	
	/**
	 * 
	 * @param oldBitmap
	 *            原来的bitmap
	 * @param w
	 *            需要替换成的宽
	 * @param h
	 *            需要替换成的高
	 * @return 改变大小后的bitmap
	 */
	public Bitmap getNewImage(Bitmap oldBitmap, int w, int h) {
		// Scales each axis independently to w by h. Example: a 200x100 bitmap with w=100 and h=100
		// gives factors 0.5 and 1.0, so the result is 100x100 and the aspect ratio changes.
		int width = oldBitmap.getWidth();
		int height = oldBitmap.getHeight();
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, width, height,
				matrix, true);
		return newBitmap;
	}

	private void sendNotification() {
		// The fixed id TAG_NOTIFY makes each post replace the previous one. Tapping it opens
		// MyOrderActivity filtered to WaitSellerSendGoods.
		notificationM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String titleInfo = "新订单提醒";
		String contenInfo = "你有" + notificationNum + "个新的订单，请及时处理！";
		Notification notify = new Notification(R.drawable.jinmuzhigou_icon_32,
				"新订单提醒", System.currentTimeMillis());
		notify.icon = R.drawable.jinmuzhigou_icon_80;
		Intent notificationIntent = new Intent(this, MyOrderActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra(MYORDERSTATUS, "WaitSellerSendGoods");
		PendingIntent intent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notify.setLatestEventInfo(this, titleInfo, contenInfo, intent);
		notify.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
		notify.defaults |= Notification.DEFAULT_LIGHTS;
		notify.defaults |= Notification.DEFAULT_VIBRATE;
		// Assignment replaces any earlier flags, leaving only auto-cancel.
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notificationM.notify(TAG_NOTIFY, notify);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.i("-->BaseActivity", "onStart");
		currentActivity = MyApplication.getInstance().getCurrentActivity();
		// notificationM is set only in sendNotification on this instance, so only a notification
		// this instance posted gets cleared when it comes back.
		if (notificationM != null) {
			notificationM.cancel(TAG_NOTIFY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i("-->BaseActivity", "onResume");
	}

	public void onStartNewTimer(int timer) {
		startTimer(timer);
	}

	public void onResumTimer() {
		// Reads preferences through currentActivity, so call it only after onStart.
		startTimer(restartTimer!=0?restartTimer:PreferencesUtils.getInt(currentActivity, "Branch_Time", 0));
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.e("BaseActivity", "onStop class:" + getClass().getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getClass().getName().contains("LoginActivity")) {
		}
	}

	private void startTimer(int timer) {
		Logger.i("-->StartTime", "timer:" + timer+" intent:"+intent);
		// Always stops first, so a new interval takes effect by restarting the service. A timer of
		// 0 leaves the service stopped and clears restartTimer; any other value is passed as
		// "time".
		stopService(intent);
		if(timer==0){
			restartTimer=0;
		}else{
			Bundle extra = new Bundle();
			extra.putInt("time", timer == 0 ? PreferencesUtils.getInt(currentActivity, "Branch_Time") : timer);
			intent.putExtras(extra);
			startService(intent);
		}
	}

	/**
	 * 查询等待发货的订单
	 */
	public void submitGetNewOrder() {
		// Branch_ID and UserSelectShopID come from preferences and default to empty strings. The
		// reply is handled by OnMyOrderListSubmitListener.
		map = new HashMap<String, String>();
		map.put("Page", "");
		map.put("OrderStatus", "WaitSellerSendGoods");
		map.put("Type", "Shop");
		map.put("ProductType", "");
		map.put("attrID", PreferencesUtils.getString(this, "Branch_ID", ""));
		map.put("ShopID", PreferencesUtils.getString(this, "UserSelectShopID", ""));
		submitTask = new SubmitTask(this, "http://www.shop.example/webapp/order/list.aspx",
				MyOrderList.class, new OnMyOrderListSubmitListener(), "", false);
		submitTask.execute(map);
	}

	// 获取订单list
	private class OnMyOrderListSubmitListener implements OnSubmitListener {

		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			// Restarts polling with the saved "Branch_Time", not restartTimer, before the result
			// is inspected. This keeps polling going even when no orders come back.
			startTimer(PreferencesUtils.getInt(currentActivity, "Branch_Time"));
			orderList = (MyOrderList) result.getObject();
			Logger.e("-->zwt", "orderList:" + orderList);
			// A null list or zero orders ends here without any alert.
			if (orderList.getOrderList() != null) {
				notificationNum = orderList.getOrderList().size();
				if (notificationNum != 0) {
					if (Utile.isApplicationBroughtToBackground(instance)) {
						//后台发送通知栏
						sendNotification();
					}else{
						//前台发送声音提醒
						playNotificationSound();
						// Dismisses the previous reminder so repeated polls do not stack dialogs.
						if(alertDialog!=null&&alertDialog.isShowing()){
							alertDialog.dismiss();
						}
						currentActivity = MyApplication.getInstance()
								.getCurrentActivity();
						Logger.i("-->BaseActivity",
								"currentActivity:"
										+ currentActivity
										+ " class Name:"
										+ currentActivity.getClass().getName());
						alertDialog = new AlertDialog.Builder(currentActivity)
								.setTitle("订单提醒")
								.setMessage(
										"你有" + notificationNum
												+ "个新的订单，请及时处理！")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												Logger.i("-->BaseActivity",
														"restartTimer:"+restartTimer);
											}
										})
								.setPositiveButton("查看",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												// Skips navigation when the current screen is
												// already MyOrderActivity, and otherwise opens it
												// with request code 1.
												if (!currentActivity.getClass().getName()
														.contains("MyOrderActivity")){
													Intent myOrderIntent = new Intent(
															BaseActivity.this,
															MyOrderActivity.class);
													myOrderIntent
															.putExtra(
																	MYORDERSTATUS,
																	"WaitSellerSendGoods");
													startActivityForResult(
															myOrderIntent, 1);
												}
											}
										}).show();
					}
				}
			}
		}
	}

	/**
	 * 提声提醒
	 */
	private void playNotificationSound() {
		// The player releases itself on completion, so each call makes and frees its own instance.
		MediaPlayer mp = MediaPlayer.create(this, R.raw.notification);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}
	
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only stores the interval. The running service is not restarted until
			// startTimerCheckOrder or onResumTimer runs.
			restartTimer=msg.what;
			Logger.i("-->BaseActivity", "handler:"+msg.what);
		}
	};
}
