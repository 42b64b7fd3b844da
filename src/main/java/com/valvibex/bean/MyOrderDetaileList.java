package com.valvibex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Bundles a list of orders with the inherited ServerReturn code into a single reply object.
 */
public class MyOrderDetaileList extends ParentBean implements Serializable {

	private List<MyOrder> OrderInfo;

	public List<MyOrder> getOrderInfo() {
		return OrderInfo;
	}
}
