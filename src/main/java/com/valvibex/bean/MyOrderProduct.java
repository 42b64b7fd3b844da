package com.valvibex.bean;

import java.io.Serializable;

/**
 * One product line of an order. Every value, including quantity and price, is a string, so the
 * adapters show them exactly as received.
 */
public class MyOrderProduct implements Serializable {

	private String ProductID;
	private String ProductName;
	private String ProductAttr;
	private String Quantity;
	private String SendGoodsQuantity;
	private String ActualPrice;
	private String ImageUrl;

	public String getProductID() {
		return ProductID;
	}

	public String getProductName() {
		return ProductName;
	}

	public String getProductAttr() {
		return ProductAttr;
	}

	public String getQuantity() {
		return Quantity;
	}

	public String getSendGoodsQuantity() {
		return SendGoodsQuantity;
	}

	public String getActualPrice() {
		return ActualPrice;
	}

	/**
	 * This is a path rather than a full URL; MyOrderProductInfoAdapter puts a host in front of it
	 * before loading.
	 */
	public String getImageUrl() {
		return ImageUrl;
	}
}
