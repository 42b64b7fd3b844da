/*
 * Builds grid cells from maps holding a string resource ID under "text", a drawable ID under "img"
 * and an activity class under "clazz". Tapping a cell opens that activity with the current Branch
 * under the "branch" extra, the same key SettingActivity reads.
 */
package com.valvibex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvibex.R;
import com.valvibex.bean.Branch;

import java.util.HashMap;
import java.util.List;

public class GridAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;
	private Branch branch;

	public GridAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Read when a cell is tapped, not when it is built, so a Branch set after the views exist
	 * still goes into the next launch.
	 */
	public void setBranch(Branch branch) {
		this.branch = branch;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LinearLayout convertView = null;
		// Text, icon and click handler are set only when a cell is inflated; a recycled view is
		// returned as it was.
		if (view == null) {
			convertView = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.activity_home_adapter, null);
			TextView tv = (TextView) convertView
					.findViewById(R.id.home_adapter_text);

			tv.setText(context
					.getString((Integer) list.get(position).get("text")));
			Drawable drawable = context.getResources().getDrawable(
					(Integer) list.get(position).get("img"));
			tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
					null, null);
			tv
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							// Holds null if setBranch was never called.
							mBundle.putSerializable("branch", branch);
							intent.putExtras(mBundle);
							intent.setClass(context,
									(Class<?>) list.get(position).get("clazz"));
							context.startActivity(intent);
						}
					});
		} else {
			convertView = (LinearLayout) view;
		}
		return convertView;
	}
}
