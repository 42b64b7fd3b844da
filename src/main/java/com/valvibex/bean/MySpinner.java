/*
 * Serializable item that pairs a display label with an express type code. It can be built empty or
 * with both values.
 */
package com.valvibex.bean;

import java.io.Serializable;

/**
 * <br>快递实体对象
 * 
 */

public class MySpinner  implements Serializable{
	
	private String expressString;
	private String expressType;
	
	/**
	 * Both fields stay null until the setters are called.
	 */
	public MySpinner() {
		super();
	}

	public MySpinner(String expressString,String expressType) {
		super();
		this.expressString = expressString;
		this.expressType = expressType;
	}
	
	public String getExpressType() {
		return expressType;
	}

	public void setExpressType(String expressType) {
		this.expressType = expressType;
	}

	public String getExpressString() {
		return expressString;
	}

	public void setExpressString(String expressString) {
		this.expressString = expressString;
	}

	/**
	 * Returns only the label, so any view that renders items through toString shows expressString
	 * alone, or null if it was never set.
	 */
	@Override
	public String toString() {
		return expressString;
	}
	
}
