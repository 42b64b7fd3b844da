/*
 * Looks up one order's details by QR code and opens MyOrderDetailsActivity for that order. The
 * constructor only stores its arguments. submit builds the request and starts a SubmitTask, whose
 * listener either reports the server's return status or opens the detail screen. destroy cancels
 * the task if it has not already been cancelled.
 */
package com.valvibex.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvibex.BaseActivity;
import com.valvibex.MyOrderDetailsActivity;
import com.valvibex.R;
import com.valvibex.bean.MyOrder;
import com.valvibex.bean.MyOrderDetaileList;
import com.valvibex.http.ApiResponse;
import com.valvibex.impl.OnSubmitListener;
import com.valvibex.submit.SubmitTask;

import java.util.HashMap;

public class MyOrderDetaileSubmit {

	private Context context;
	private HashMap<String, String> map;
	public String qrCodeId,code;
	private SubmitTask submitTask;
	private MyOrderDetaileList detaileList;
	private MyOrder detaile;
	private String orderId;

	public MyOrderDetaileSubmit(Context context, String orderId, String code,
			String qrCodeId) {
		this.context = context;
		this.orderId = orderId;
		this.qrCodeId = qrCodeId;
		this.code = code;
	}

	public void submit() {

		map = new HashMap<String, String>();

		map.put("OrderID", "0");// 订单ID
		map.put("QrCodeID", qrCodeId);// 二维码ID
		map.put("Type", "Shop");// 查询所属
		 
		submitTask = new SubmitTask(context,
				"http://www.shop-api.example/webapp/order/info.aspx",
				MyOrderDetaileList.class,
				new OnMyOrderDetaileListSubmitListener(), R.string.loading, true);
		submitTask.execute(map);

	}

	private class OnMyOrderDetaileListSubmitListener implements OnSubmitListener {

		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			detaileList = (MyOrderDetaileList) result.getObject();
			Logger.i("", "--->serverReturn:"+detaileList.getServerReturn());
			// A non-null server return is treated as an error: the message from ServerReturnStatus
			// is shown and the activity is finished, so the context must be a BaseActivity here.
			if (null != detaileList.getServerReturn()) {
				((BaseActivity) context).showToast(ServerReturnStatus
						.checkReturn(detaileList.getServerReturn()));
				((BaseActivity) context).finish();
				
			}  else if(null != detaileList.getOrderInfo() && !detaileList.getOrderInfo().isEmpty()){


				// Only the first order is shown; a null or empty list does nothing at all.
				detaile = detaileList.getOrderInfo().get(0);
				Intent intent = new Intent(context,
						MyOrderDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("MyOrderDetails", detaile);
				intent.putExtras(bundle);
				// The code and QR code ID go along as extras for the detail screen.
				intent.putExtra("code", code);
				intent.putExtra("qrcodeId", qrCodeId);
				context.startActivity(intent);
				
			}
			
		}

	}
	
	public void destroy(){
		if(submitTask != null && !submitTask.isCancelled()){
			submitTask.cancel(true);
		}
	}

}
