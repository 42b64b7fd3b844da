/*
 * Runs a countdown that broadcasts the seconds left once a second, then zero when it ends. Each
 * start command carries a time in seconds: zero stops the current timer, and any other value
 * replaces it with a new one. onDestroy cancels the timer. Every tick and the finish reuse one
 * Intent with the action com.valvibex.notification.
 */
package com.valvibex.util;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;

public class TimeService extends Service {
	
	TimePiece timepice ;
	Intent intents = new Intent();
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
 
    @Override
    public void onCreate() {

        super.onCreate();
    }
    /**
	 * 此方法已过时，Service生命周期方法
	 *
	 */
    @Override
    public void onStart(Intent intent, int startId) {
    	if(intent != null){
    		Bundle bundle = intent.getExtras();
    		if(bundle != null){
    			// A missing time extra counts as zero and so stops the timer.
    			int notificationtimer = bundle.getInt("time", 0);
    			Logger.e("-->TimeService", "notificationtimer:"+notificationtimer+" timepice:"+timepice);
    			if(notificationtimer == 0){//停止定时器
    				if(timepice != null)
    	                timepice.cancel();
    			}else{
    				setTimer(notificationtimer*1000);//定时器启动
    			}
    		}
    	}
    }
    /**
	 * 定时器
	 * 
	 * @param millisInFuture
	 *            倒计时总时长（毫秒），每秒向页面发送一次Broadcast
	 */
    private void setTimer(long millisInFuture) {
        // Cancelling the old timer first makes a new command restart the countdown instead of
        // running two timers.
        if(timepice != null)
            timepice.cancel();
        timepice = new TimePiece(millisInFuture,1000);
        timepice.start();
    }
    
    @Override
    public void onDestroy() {
        if(timepice != null){
            timepice.cancel();
        }
    }
    class TimePiece extends CountDownTimer{
        public TimePiece(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            intents.setAction("com.valvibex.notification");
            // Rounds up: 2,001 ms left gives (2001+999)/1000 = 3 seconds, and 1,000 ms left gives
            // 1.
            intents.putExtra("times", (int)((millisUntilFinished + 999) / 1000));
            sendBroadcast(intents);
        }
        @Override
        public void onFinish() {
            intents.setAction("com.valvibex.notification");
            intents.putExtra("times", 0);
            sendBroadcast(intents);// 发送倒计时结束广播
            

        }
    }
}
