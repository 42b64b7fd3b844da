/*
 * Lets a shop user type an order ID and look it up on a remote order-info endpoint. A click on the
 * confirm button checks that the field is not empty and then starts a SubmitTask, which is kept in
 * a field so onDestroy can tear it down. The task's reply reaches the inner listener. It opens the
 * detail screen for a normal order, or shows a toast for a ticket or for a server status.
 */
package com.valvibex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvibex.bean.MyOrder;
import com.valvibex.bean.MyOrderDetaileList;
import com.valvibex.http.ApiResponse;
import com.valvibex.impl.OnSubmitListener;
import com.valvibex.submit.SubmitTask;
import com.valvibex.util.Logger;
import com.valvibex.util.ServerReturnStatus;
import com.valvibex.util.Utile;

import java.util.HashMap;

public class OrderIDSearchActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView verificationBtn;
	private EditText orderID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderid_search);
		initTopView(this);
		setMyTitle(R.string.Manual_verification_by_orderid);
		initMyView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task only exists after the first submit, so leaving the screen earlier skips the
		// teardown.
		if(detaileSubmit!=null){
			detaileSubmit.destorySelf();
		}
	}

	private void initMyView() {
		orderID = (EditText) findViewById(R.id.order_search_orderid);
		verificationBtn = (TextView) findViewById(R.id.orderid_search_sure);
		verificationBtn.setOnClickListener(this);
	}

	private SubmitTask detaileSubmit;

	private void submit() {
		// The request carries the typed text as OrderID and the fixed Type "Shop"; SubmitTask
		// parses the reply into MyOrderDetaileList and passes it to the listener.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("OrderID", orderID.getText().toString());
		map.put("Type", "Shop");
		detaileSubmit = new SubmitTask(this,
				"http://www.orders.example/webapp/order/info.aspx",
				MyOrderDetaileList.class, new OnMyOrderInfoListSubmitListener(),
				"正在查询...", true);
		// Each submit overwrites the field, so onDestroy tears down only the most recent task.
		detaileSubmit.execute(map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.orderid_search_sure:
			// The check is on raw length, so text made only of spaces still counts as an ID and is
			// sent.
			if(orderID.getText().length() > 0)
				submit();
			else showToast(R.string.orderid_search_orderid);

			break;
		default:
			break;
		}

	}

	/**
	 * 获取我的订单详情接口回调加载监听
	 */
	private class OnMyOrderInfoListSubmitListener implements OnSubmitListener {

		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			Logger.i("MyNormalOrderActivity", "-->result:" + result);
			MyOrderDetaileList myOrderDetaileList = (MyOrderDetaileList) result
					.getObject();
			// Only the first order is read, so extra entries are ignored.
			if (myOrderDetaileList.getOrderInfo() != null && !myOrderDetaileList.getOrderInfo().isEmpty()) {
				MyOrder myOrderDetaile = myOrderDetaileList.getOrderInfo().get(
						0);
				// Any product type other than Normal or Ticket falls through with no screen and no
				// toast.
				if (Utile.isEqual(myOrderDetaile.getProductType(), "Normal")) {
					Intent intent = new Intent(OrderIDSearchActivity.this,
							MyNormalOrderDetailsActivity.class);
					Bundle bundle = new Bundle();
					// The detail screen receives the whole MyOrder under this key, so the key must
					// match what it reads.
					bundle.putSerializable("MyNormalOrderDetatils",
							myOrderDetaile);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);

				} else if (Utile.isEqual(myOrderDetaile.getProductType(),
						"Ticket")) {
					showToast("电子票请通过手动验票或者扫描二维码查询");
				}

			} else if (myOrderDetaileList.getServerReturn() != null) {
				showToast(ServerReturnStatus.checkReturn(myOrderDetaileList
						.getServerReturn()));
			}

		}
	}

}
