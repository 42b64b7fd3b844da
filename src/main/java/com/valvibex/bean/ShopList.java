package com.valvibex.bean;

import java.io.Serializable;

/**
 * Holds a shop's id and name; with no setters, reflection-based parsing fills its fields.
 */
public class ShopList implements Serializable {

	private String ShopID;

	private String ShopName;

	public String getShopID() {
		return ShopID;
	}

	public String getShopName() {
		return ShopName;
	}
}
