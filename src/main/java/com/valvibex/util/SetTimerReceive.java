/*
 * Receives the countdown broadcasts from TimeService and passes each one on to BaseActivity.
 */
package com.valvibex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valvibex.BaseActivity;

public class SetTimerReceive extends BroadcastReceiver {
	int time = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String intentAction = intent.getAction();
			if (intentAction != null) {
				if ("com.valvibex.notification".equals(intentAction)) {
					time = intent.getIntExtra("times", 0);
					Log.i("--->SetTimerReceive", time + "秒");
					// A missing times extra reads as 0. Zero marks the end of the countdown and
					// starts a new-order fetch. Any other value is the seconds left, sent as the
					// what of an empty message to the activity's handler.
					if(time == 0)
						BaseActivity.getInstance().submitGetNewOrder();
					else BaseActivity.getInstance().handler.sendEmptyMessage(time);
				}
			}
		}
	}

}
