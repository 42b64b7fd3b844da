package com.valvibex.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One order as delivered in a list reply: ids, date, amounts, status strings, delivery details, a
 * title and the products it contains. It has getters only and is filled by reflection.
 */
public class MyOrder implements Serializable {

	private String OrderID;
	private String OrderDate;
	/**
	 * OrderAmount stays a string, while ProductAmount is a BigDecimal, so any arithmetic on the
	 * order amount must parse it first.
	 */
	private String OrderAmount;
	private String OrderStatus;
	private String RefundStatus;
	private String ProductType;
	private String ExpressType;
	private String ExpressString;
	private String Postscript;
	private String Title;
	private BigDecimal ProductAmount;
	/**
	 * This list may be null if the reply leaves it out; both product adapters treat a null list as
	 * empty.
	 */
	private ArrayList<MyOrderProduct> OrderProductList;

	public String getOrderID() {
		return OrderID;
	}

	public String getOrderDate() {
		return OrderDate;
	}

	public String getOrderAmount() {
		return OrderAmount;
	}

	public String getOrderStatus() {
		return OrderStatus;
	}

	public String getRefundStatus() {
		return RefundStatus;
	}

	public String getProductType() {
		return ProductType;
	}

	public String getExpressType() {
		return ExpressType;
	}

	public String getExpressString() {
		return ExpressString;
	}

	public String getPostscript() {
		return Postscript;
	}

	public String getTitle() {
		return Title;
	}

	public BigDecimal getProductAmount() {
		return ProductAmount;
	}

	public ArrayList<MyOrderProduct> getOrderProductList() {
		return OrderProductList;
	}
}
