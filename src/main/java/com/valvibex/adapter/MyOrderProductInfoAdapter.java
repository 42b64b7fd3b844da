/*
 * Fills the product rows of an order detail screen with name, attributes, price, a quantity label
 * and an image. The image loads through the shared ImageLoader instance using the display options
 * held by MyApplication. Row views are inflated once and then reused through convertView.
 */
package com.valvibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvibex.MyApplication;
import com.valvibex.R;
import com.valvibex.bean.MyOrderProduct;

import java.util.List;

/**
 * 订单详情中的商品列表
 */
public class MyOrderProductInfoAdapter extends BaseAdapter {
	private Context context;
	private List<MyOrderProduct> products;

	public MyOrderProductInfoAdapter(Context context, List<MyOrderProduct> products) {
		this.context = context;
		this.products = products;
	}

	@Override
	public int getCount() {
		// A null product list yields zero rows rather than an exception.
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The false flag takes the parent's layout params without attaching the view, because
			// the list attaches the returned row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mynormal_orderinfo, parent, false);
		}
		// Price and quantity go into separate views here, for example ¥12.50 and x2.
		MyOrderProduct product = products.get(position);
		((TextView) convertView.findViewById(R.id.adapter_myorderinfo_product_title)).setText(product.getProductName());
		((TextView) convertView.findViewById(R.id.adapter_myorderinfo_product_attr)).setText(product.getProductAttr());
		((TextView) convertView.findViewById(R.id.adapter_myorderinfo_product_price))
				.setText("¥" + product.getActualPrice());
		((TextView) convertView.findViewById(R.id.adapter_myorderinfo_product_number))
				.setText("x" + product.getQuantity());
		// The bean's image path is appended straight after a fixed host prefix with no separator
		// added, so the path has to carry its own leading slash.
		ImageLoader.getInstance().displayImage("http://www.shop.example" + product.getImageUrl(),
				(ImageView) convertView.findViewById(R.id.adapter_myorderinfo_product_img),
				MyApplication.getInstance().getOptions());
		return convertView;
	}
}
