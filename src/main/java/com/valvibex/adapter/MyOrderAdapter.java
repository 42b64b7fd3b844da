/*
 * Binds a list of MyOrder rows: address, optional remark, a text block of date, ID, total and
 * status, and a nested product list. The status comes from the refund status first, and only when
 * that is "None" from the order status, read differently for "Normal" orders and all other types.
 * Taps on a row or on its nested list send the row position to the handler passed in, as an empty
 * message.
 */
package com.valvibex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvibex.BaseActivity;
import com.valvibex.R;
import com.valvibex.bean.MyOrder;
import com.valvibex.util.Logger;
import com.valvibex.util.Utile;
import com.valvibex.view.MyListView;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Receives a row's position as the message what on any tap in that row.
	 */
	private Handler handler;
	/**
	 * orderType picks the status wording; orderState holds the status text for the row being bound
	 * and keeps its value between getView calls.
	 */
	private String orderState, orderType;
	private BaseActivity activity;
	private List<MyOrder> myOrders;
	/**
	 * Order being bound by the current getView call; the value set in the constructor is replaced
	 * on the first bind.
	 */
	private MyOrder myOrder;
	/**
	 * Holder of the row being bound, shared across getView calls.
	 */
	private ViewHolder holder;

	public MyOrderAdapter(Context context,
			List<MyOrder> myOrders, String orderType, Handler handler) {
		super();
		this.context = context;
		this.myOrders = myOrders;
		this.orderType = orderType;
		this.handler = handler;
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity) context;
		myOrder = new MyOrder();
	}

	/**
	 * Affects rows bound after the call; rows already shown keep their text until they are bound
	 * again.
	 */
	public void setOrderTyper(String orderType) {
		this.orderType = orderType;
	}

	public class ViewHolder {
		protected TextView address = null;
		protected TextView msg = null;
		protected TextView tradeInfo = null;
		protected MyListView listview = null;
	}

	@Override
	public int getCount() {
		return myOrders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the MyOrder.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		myOrder = myOrders.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_myorder, null);

			holder.address = (TextView) convertView
					.findViewById(R.id.adapter_myorder_address);
			holder.msg = (TextView) convertView
					.findViewById(R.id.adapter_myorder_msg);
			holder.tradeInfo = (TextView) convertView
					.findViewById(R.id.adapter_myorder_tradeinfo);
			holder.listview = (MyListView) convertView
					.findViewById(R.id.adapter_myorder_listview);
			// Views are looked up once per inflated row and reused through the tag on later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.address.setText(myOrder.getExpressString());
		// A null remark hides the line; the other branch sets it visible again for a recycled row.
		if (myOrder.getPostscript() != null) {
			holder.msg.setText("备注：" + myOrder.getPostscript());
			holder.msg.setVisibility(View.VISIBLE);
		} else {
			holder.msg.setVisibility(View.GONE);
		}
		// A refund status wins over the order status; RefundSuccess, for example, shows
		// refundsuccess whatever the order status is.
		if (Utile.isEqual(myOrder.getRefundStatus(), "WaitSellerAgree")) {
			// 商家[审核中]
			orderState = activity.getString(R.string.waitselleragree);
		} else if (Utile.isEqual(myOrder.getRefundStatus(), "SellerRefuseBuyer")) {
			// 商家[拒绝退款]
			orderState = activity.getString(R.string.sellerrefundbuyer);
		} else if (Utile.isEqual(myOrder.getRefundStatus(), "RefundSuccess")) {
			// 退款成功
			orderState = activity.getString(R.string.refundsuccess);
		} else if (Utile.isEqual(myOrder.getRefundStatus(), "None")) {
			// For "Normal" orders each status has its own text; WaitSellerSendGoods, for example,
			// shows waitsellersendgoods.
			if (Utile.isEqual(orderType, "Normal")) {
				if (Utile.isEqual(myOrder.getOrderStatus(), "WaitBuyerPay")) {
					// 待付款
					orderState = activity.getString(R.string.waitbuyerpay);
				} else if (Utile.isEqual(myOrder.getOrderStatus(),
						"WaitSellerSendGoods")) {
					// 待发货
					orderState = activity.getString(R.string.waitsellersendgoods);
				} else if (Utile.isEqual(myOrder.getOrderStatus(),
						"WaitBuyerConfirmGoods")) {
					// 待收货
					orderState = activity.getString(R.string.waitbuyerconfirmgoods);
				} else if (Utile.isEqual(myOrder.getOrderStatus(),
						"TradeFinished")) {
					// 交易完成
					orderState = activity.getString(R.string.tradefinished);
				} else if (Utile.isEqual(myOrder.getOrderStatus(),
						"TradeClosed")) {
					// 交易关闭
					orderState = activity.getString(R.string.tradeclosed);
				} else if (Utile.isEqual(myOrder.getOrderStatus(),
						"TradeClosedBySystem")) {
					// 交易被系统关闭
					orderState = activity.getString(R.string.tradeclosedbysystem);
				} else if (Utile.isEqual(myOrder.getOrderStatus(),
						"RefundClosed")) {
					// 退款关闭
					orderState = activity.getString(R.string.refundclose);
				}
			} else {// 非普通订单状态
				// Other types fold statuses into fewer texts: WaitSellerSendGoods shows
				// myorderdetails_nouse, while WaitBuyerConfirmGoods and TradeFinished both show
				// myorderdetails_useed.
				if (Utile.isEqual(myOrder.getOrderStatus(), "WaitBuyerPay")) {
					// 待付款
					orderState = activity.getString(R.string.waitbuyerpay);
				} else if (Utile.isEqual(myOrder.getOrderStatus(),
						"WaitSellerSendGoods")) {
					// 待使用
					orderState = activity.getString(R.string.myorderdetails_nouse);
				} else if (Utile.isEqual(myOrder.getOrderStatus(),
						"WaitBuyerConfirmGoods")
						|| Utile.isEqual(myOrder.getOrderStatus(),
								"TradeFinished")) {
					// 已使用，已结束
					orderState = activity.getString(R.string.myorderdetails_useed);
				} else if (Utile.isEqual(myOrder.getOrderStatus(), "TradeClosed")
						|| Utile.isEqual(myOrder.getOrderStatus(),
								"TradeClosedBySystem")
						|| Utile.isEqual(myOrder.getOrderStatus(),
								"RefundClosed")
						|| Utile.isEqual(myOrder.getOrderStatus(),
								"RefundSuccess")) {
					// 已失效
					orderState = activity.getString(R.string.myorderdetails_enable);
				}
			}
		}
		// All four lines go into one TextView, separated by \r\n.
		holder.tradeInfo.setText("下单时间：" + myOrder.getOrderDate()
				+ "\r\n订单号码：" + myOrder.getOrderID() + "\r\n订单合计："
				+ myOrder.getOrderAmount() + "元" + "\r\n订单状态：" + orderState);
		// A new product adapter is set on every bind, so a recycled row never keeps the previous
		// order's products.
		holder.listview.setAdapter(new MyOrderListViewAdapter(context,
				myOrder.getOrderProductList(), myOrder));
		// A transparent selector hides the nested list's own press highlight.
		holder.listview.setSelector(android.R.color.transparent);
		// position is the final parameter of this getView call, so each listener sends the row it
		// was bound for; a rebind replaces both listeners.
		holder.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				handler.sendEmptyMessage(position);
				Logger.e("-->zwt", "itemClick position:" + position);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handler.sendEmptyMessage(position);
				Logger.e("-->zwt", "view Click position:" + position);
			}
		});

		return convertView;
	}

}
