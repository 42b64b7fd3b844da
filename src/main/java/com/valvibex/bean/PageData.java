package com.valvibex.bean;

import java.io.Serializable;

/**
 * Carries a total page count, kept as the raw string it is parsed from.
 */
public class PageData implements Serializable {

	private String PageTotal;

	public String getPageTotal() {
		return PageTotal;
	}
}
