/*
 * Shows a list of settings rows, where each row is a map whose "name" and "value" entries fill a
 * title view and a value view.
 */
package com.valvibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvibex.R;

import java.util.HashMap;
import java.util.List;

/**
 * 设置列表，每行显示"name"和"value"
 */
public class SettingAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> list;

	public SettingAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list passed to the constructor must not be null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A map that lacks a key gives null, and setText shows null as empty text.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_setting, parent, false);
		}
		((TextView) convertView.findViewById(R.id.setting_adapter_title)).setText(list.get(position).get("name"));
		((TextView) convertView.findViewById(R.id.setting_adapter_value)).setText(list.get(position).get("value"));
		return convertView;
	}
}
