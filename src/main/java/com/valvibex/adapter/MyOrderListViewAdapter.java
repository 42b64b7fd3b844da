/*
 * Turns one order's product list into the rows of a nested list, one row per product, showing
 * name, attributes and a combined price and quantity line. Android calls getCount first, then
 * getView for each visible position, handing back old row views through convertView for reuse.
 */
package com.valvibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvibex.R;
import com.valvibex.bean.MyOrder;
import com.valvibex.bean.MyOrderProduct;

import java.util.List;

/**
 * 订单列表每一行里的商品
 */
public class MyOrderListViewAdapter extends BaseAdapter {
	private Context context;
	private List<MyOrderProduct> products;

	/**
	 * The order is taken for the caller's sake; each row shows its own product only.
	 */
	public MyOrderListViewAdapter(Context context, List<MyOrderProduct> products, MyOrder order) {
		this.context = context;
		this.products = products;
	}

	@Override
	public int getCount() {
		// A null product list counts as zero rows, so the list shows nothing instead of failing.
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position doubles as the id, so an id names a row only while the list keeps its
		// order.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when Android has no recycled view; a reused view keeps its old
		// text until the setText calls below overwrite all three fields.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_myorder_listview, parent, false);
		}
		// Price and quantity are strings and are joined unchanged: price 12.50 and quantity 2 show
		// as ¥12.50 x2.
		MyOrderProduct product = products.get(position);
		((TextView) convertView.findViewById(R.id.adapter_myorder_listview_title)).setText(product.getProductName());
		((TextView) convertView.findViewById(R.id.adapter_myorder_listview_attr)).setText(product.getProductAttr());
		((TextView) convertView.findViewById(R.id.adapter_myorder_listview_price))
				.setText("¥" + product.getActualPrice() + " x" + product.getQuantity());
		return convertView;
	}
}
