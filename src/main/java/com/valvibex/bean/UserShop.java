/*
 * Shop response bean holding the user's shop list, a list of PageData entries and the inherited
 * server return.
 */
package com.valvibex.bean;

import java.io.Serializable;
import java.util.List;

public class UserShop extends ParentBean implements Serializable{
	
	private List<ShopList> ShopList;
   
	/**
	 * Stored by reference, the same way as ShopList.
	 */
	private List<PageData> Data;
	
	public List<ShopList> getShopList() {
		return ShopList;
	}

	public void setShopList(List<ShopList> shopList) {
		ShopList = shopList;
	}


	public List<PageData> getData() {
		return Data;
	}

	public void setData(List<PageData> data) {
		Data = data;
	}

	@Override
	public String toString() {
		return "UserShop [ShopList=" + ShopList + ", Data=" + Data
				+ ", getServerReturn()=" + getServerReturn() + "]";
	}

}
