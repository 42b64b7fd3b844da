/*
 * Order-list response bean holding the orders, a list of PageData entries and the inherited server
 * return. The setters keep the caller's list references and do not copy them.
 */
package com.valvibex.bean;

import java.util.List;

public class MyOrderList extends ParentBean {
	
	private List<MyOrder> OrderList;
	private List<PageData> Data;

	public List<PageData> getData() {
		return Data;
	}

	public void setData(List<PageData> data) {
		Data = data;
	}

	public List<MyOrder> getOrderList() {
		return OrderList;
	}

	public void setOrderList(List<MyOrder> orderList) {
		this.OrderList = orderList;
	}

	@Override
	public String toString() {
		return "MyOrderList [OrderList=" + OrderList + ", Data=" + Data
				+ ", getServerReturn()=" + getServerReturn() + "]";
	}

}
