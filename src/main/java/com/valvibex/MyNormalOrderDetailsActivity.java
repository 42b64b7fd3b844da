/*
 * Shows one order passed in through the intent, lists its products and turns its refund and order
 * status codes into a label. Only while the order waits for the seller to ship does it unlock a
 * delivery-method spinner, tracking fields and a confirm button. Confirming sends either an
 * express shipment with company and tracking number or a plain status change. Both requests share
 * one success listener, which on success fetches the order again and replaces myOrderInfo so the
 * status view is redrawn. Each request rebuilds parameterValues and submitTask, so they hold only
 * the latest call.
 */
package com.valvibex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvibex.adapter.MyOrderProductInfoAdapter;
import com.valvibex.bean.MyOrder;
import com.valvibex.bean.MyOrderDetaileList;
import com.valvibex.bean.MyOrderProduct;
import com.valvibex.bean.MySpinner;
import com.valvibex.bean.ParentBean;
import com.valvibex.http.ApiResponse;
import com.valvibex.impl.OnSubmitListener;
import com.valvibex.submit.SubmitTask;
import com.valvibex.util.Logger;
import com.valvibex.util.ServerReturnStatus;
import com.valvibex.util.Utile;
import com.valvibex.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyNormalOrderDetailsActivity extends BaseActivity {
	private MyListView listView;
	private TextView orderTime;
	private TextView orderNumber;
	private TextView orderAmount;
	private TextView orderStatus;
	private TextView address;
	private TextView postMsg;
	private TextView ensureSendGoodsBtn;
	private MyOrderProductInfoAdapter adapter;
	/**
	 * Starts as the order from the intent and is later replaced by the first order of a refresh;
	 * every label and every OrderID sent to the server is read from it.
	 */
	private MyOrder myOrderInfo;
	private Spinner mySpinner;
	/**
	 * Delivery code from the spinner; only the value "Express" sends the tracking fields, while
	 * any other value makes confirmation a plain status change.
	 */
	private String expressType;
	private ArrayList<MyOrderProduct> orderProducts;
	private EditText expressCompany;
	private EditText expressNumber;
	private LinearLayout expressLineardLayout;
	private LinearLayout inputExpressInfoLayout;

	private SubmitTask submitTask;
	private HashMap<String, String> parameterValues;
	private ParentBean parentBean;
	private MyOrderDetaileList myOrderDetaileList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mynormal_center);
		initTopView(this);
		setMyTitle(R.string.orderdetaile_title);
		// The intent must carry a serialized MyOrder under this key, and it must be read before
		// initMyView, because setDataToView reads it straight away.
		myOrderInfo = (MyOrder) this.getIntent().getExtras().getSerializable("MyNormalOrderDetatils");
		initMyView();
		onPauseTimer(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			data.getExtras();
		}
	}

	private void initMyView() {
		listView = (MyListView) findViewById(R.id.myorderinfo_center_list);
		orderTime = (TextView) findViewById(R.id.myorderinfo_center_ordertime);
		orderNumber = (TextView) findViewById(R.id.myorderinfo_center_ordernumber);
		orderAmount = (TextView) findViewById(R.id.myorderinfo_center_order_amount);
		orderStatus = (TextView) findViewById(R.id.myorderinfo_center_order_status);
		address = (TextView) findViewById(R.id.myorderinfo_center_address);
		postMsg = (TextView) findViewById(R.id.myorderinfo_center_postmsg);
		expressLineardLayout = (LinearLayout) findViewById(R.id.express_linearLayout);
		// Both express sections start hidden; setOrderStatus shows them again only for an order
		// waiting to be shipped.
		expressLineardLayout.setVisibility(View.GONE);
		inputExpressInfoLayout = (LinearLayout) findViewById(R.id.input_express_linearLayout);
		inputExpressInfoLayout.setVisibility(View.GONE);
		expressNumber = (EditText) findViewById(R.id.myorderinfo_express_number);
		expressCompany = (EditText) findViewById(R.id.myorderinfo_express_company);
		ensureSendGoodsBtn = (TextView) findViewById(R.id.myorderinfo_ensure_send_goods);
		mySpinner = (Spinner) findViewById(R.id.myorderinfo_spinner_express_type);
		// Runs only after every view is looked up, because setOrderStatus and the listeners below
		// use the spinner, button and layouts.
		setDataToView();

	}

	private void setDataToView() {
		orderProducts = myOrderInfo.getOrderProductList();
		adapter = new MyOrderProductInfoAdapter(this, orderProducts);
		listView.setAdapter(adapter);

		orderTime.setText(myOrderInfo.getOrderDate());
		orderNumber.setText(myOrderInfo.getOrderID());
		orderAmount.setText(myOrderInfo.getOrderAmount());

		setOrderStatus();

		// For the "SelfGet" code a fixed label replaces the delivery address string.
		if (Utile.isEqual(myOrderInfo.getExpressType(), "SelfGet")) {
			address.setText("收货地址:用户自提");
		} else {
			address.setText("收货地址:" + myOrderInfo.getExpressString());
		}
		postMsg.setText("用户留言:" + myOrderInfo.getPostscript());

		// Starts equal to the first spinner entry's code, so a confirm made before any other pick
		// takes the express path.
		expressType = "Express";
		// Each entry pairs a shown label with a code, and the selection listener reads only the
		// code.
		List<MySpinner> dicts = new ArrayList<MySpinner>();
		dicts.add(new MySpinner("快递", "Express"));
		dicts.add(new MySpinner("送餐", "SelfGet"));
		dicts.add(new MySpinner("自提", "SelfGet"));
		ArrayAdapter<MySpinner> adapter = new ArrayAdapter<MySpinner>(this, android.R.layout.simple_spinner_item,
				dicts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinner.setAdapter(adapter);

		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The code decides the tracking fields: "SelfGet" hides and disables them, and any
				// other code shows and enables them. Picking the second or third entry hides them,
				// and picking the first shows them again.
				expressType = ((MySpinner) mySpinner.getSelectedItem()).getExpressType();

				if (Utile.isEqual(expressType, "SelfGet")) {
					disenableEdit();
				} else {
					enableEdit();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// The button can only be pressed once setOrderStatus has made it visible, which happens
		// only in the WaitSellerSendGoods state.
		ensureSendGoodsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(MyNormalOrderDetailsActivity.this).setMessage("请确认是否要进行发货？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setPositiveButton("发货", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// expressType is read when the user confirms, so the latest
								// spinner choice picks the request.
								if (Utile.isEqual(expressType, "Express")) {
									submitSendGoodsByExpress();
								} else {
									submit();
								}
								// The dialog is closed right after the request starts, without
								// waiting for the server.
								dialog.dismiss();
							}
						}).show();
			}
		});

	}

	/**
	 * Each call first returns the controls to their locked state, so only the WaitSellerSendGoods
	 * branch opens them again. Refund codes are checked before order codes and win. For example,
	 * an order in WaitSellerSendGoods with refund status WaitSellerAgree shows the
	 * waiting-for-seller-approval label and stays locked. A code that matches no branch leaves the
	 * label unchanged.
	 */
	private void setOrderStatus() {
		ensureSendGoodsBtn.setVisibility(View.INVISIBLE);
		mySpinner.setEnabled(false);
		disenableEdit();

		if (Utile.isEqual(myOrderInfo.getRefundStatus(), "WaitSellerAgree")) {
			orderStatus.setText(R.string.waitselleragree);
		} else if (Utile.isEqual(myOrderInfo.getRefundStatus(), "SellerRefuseBuyer")) {
			orderStatus.setText(R.string.sellerrefundbuyer);
		} else if (Utile.isEqual(myOrderInfo.getRefundStatus(), "RefundSuccess")) {
			orderStatus.setText(R.string.refundsuccess);
		} else if (Utile.isEqual(myOrderInfo.getOrderStatus(), "WaitBuyerPay")) {
			orderStatus.setText(R.string.waitbuyerpay);
		} else if (Utile.isEqual(myOrderInfo.getOrderStatus(), "WaitSellerSendGoods")) {
			orderStatus.setText(R.string.waitsellersendgoods);
			mySpinner.setEnabled(true);
			ensureSendGoodsBtn.setVisibility(View.VISIBLE);
			expressLineardLayout.setVisibility(View.VISIBLE);
			enableEdit();// 设置进来就可编辑
		} else if (Utile.isEqual(myOrderInfo.getOrderStatus(), "WaitBuyerConfirmGoods")) {
			orderStatus.setText(R.string.waitbuyerconfirmgoods);
		} else if (Utile.isEqual(myOrderInfo.getOrderStatus(), "TradeFinished")) {
			orderStatus.setText(R.string.tradefinished);
		} else if (Utile.isEqual(myOrderInfo.getOrderStatus(), "TradeClosed")) {
			orderStatus.setText(R.string.tradeclosed);
		} else if (Utile.isEqual(myOrderInfo.getOrderStatus(), "TradeClosedBySystem")) {
			orderStatus.setText(R.string.tradeclosedbysystem);
		} else if (Utile.isEqual(myOrderInfo.getOrderStatus(), "RefundClosed")) {
			orderStatus.setText(R.string.refundclose);
		} else if (Utile.isEqual(myOrderInfo.getOrderStatus(), "RefundSuccess")) {
			orderStatus.setText(R.string.refundsuccess);
		}
	}

	/**
	 * Counterpart of disenableEdit; it shows the input section and makes both tracking fields
	 * editable.
	 */
	@SuppressLint("ResourceAsColor")
	private void enableEdit() {
		inputExpressInfoLayout.setVisibility(View.VISIBLE);
		expressNumber.setEnabled(true);
		expressCompany.setEnabled(true);
	}

	@SuppressLint("ResourceAsColor")
	private void disenableEdit() {
		inputExpressInfoLayout.setVisibility(View.GONE);
		expressNumber.setEnabled(false);
		expressCompany.setEnabled(false);
	}

	/**
	 * The company and tracking text go out exactly as typed, with the delivery type fixed to
	 * "Express", under the order's current OrderID.
	 */
	private void submitSendGoodsByExpress() {
		parameterValues = new HashMap<String, String>();
		parameterValues.put("OrderID", myOrderInfo.getOrderID());
		parameterValues.put("ExpressCompany", expressCompany.getText().toString());
		parameterValues.put("ExpressNumber", expressNumber.getText().toString());
		parameterValues.put("ExpressType", "Express");
		submitTask = new SubmitTask(this, "https://www.merchant.example/webapp/order/send_goods.aspx", ParentBean.class,
				new OnMyOrderDetaileListSubmitListener(), R.string.sendGoodsing, true);
		submitTask.execute(parameterValues);
	}

	/**
	 * Shared by both shipping requests. A "StatusSuccess" reply chains into the refresh in
	 * reSubmit; any other code is turned into a message by ServerReturnStatus.checkReturn and
	 * shown as a toast.
	 */
	private class OnMyOrderDetaileListSubmitListener implements OnSubmitListener {
		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			parentBean = (ParentBean) result.getObject();
			if (Utile.isEqual(parentBean.getServerReturn(), "StatusSuccess")) {
				reSubmit();
			} else {
				showToast(ServerReturnStatus.checkReturn(parentBean.getServerReturn()));
			}
		}
	}

	/**
	 * Moves the order straight to WaitBuyerConfirmGoods without tracking data; ValidCode and
	 * SendGoodsQuantity are sent as empty strings.
	 */
	private void submit() {
		parameterValues = new HashMap<String, String>();
		parameterValues.put("OrderID", myOrderInfo.getOrderID());
		parameterValues.put("Type", "Shop");
		parameterValues.put("OrderStatus", "WaitBuyerConfirmGoods");
		parameterValues.put("ValidCode", "");
		parameterValues.put("SendGoodsQuantity", "");
		submitTask = new SubmitTask(this, "https://www.merchant.example/webapp/order/update_orderstatus.aspx", ParentBean.class,
				new OnMyOrderDetaileListSubmitListener(), R.string.refrestete, true);
		submitTask.execute(parameterValues);
	}

	/**
	 * Fetches the order again by OrderID and parses the reply as MyOrderDetaileList. A separate
	 * listener handles it, which keeps refreshing apart from the shipping replies.
	 */
	private void reSubmit() {
		parameterValues = new HashMap<String, String>();
		parameterValues.put("OrderID", myOrderInfo.getOrderID());
		parameterValues.put("Type", "Shop");
		Logger.e("-->dev", parameterValues.toString());
		submitTask = new SubmitTask(this, "https://www.merchant.example/webapp/order/info.aspx", MyOrderDetaileList.class,
				new OnMyOrderInfoListSubmitListener(), "", false);
		submitTask.execute(parameterValues);
	}

	private class OnMyOrderInfoListSubmitListener implements OnSubmitListener {
		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			Logger.i("-->MyNormalOrderActivity", "result:" + result);
			// Only the first order of the refreshed list is used, and nothing happens when the
			// list is null or empty. When it is present, the order replaces the one from the
			// intent, so the status view below reflects the server's state after shipping.
			myOrderDetaileList = (MyOrderDetaileList) result.getObject();
			if (myOrderDetaileList.getOrderInfo() != null && !myOrderDetaileList.getOrderInfo().isEmpty()) {
				myOrderInfo = myOrderDetaileList.getOrderInfo().get(0);
				showToast(R.string.sendgoods_successful);
				// The fields are cleared and locked before setOrderStatus runs with the new
				// status. If the server still reports WaitSellerSendGoods, that call unlocks them
				// again.
				expressCompany.setText("");
				expressNumber.setText("");
				disenableEdit();
				setOrderStatus();
			}
		}
	}
}
