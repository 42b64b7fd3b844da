package com.valvibex.bean;

import java.io.Serializable;

/**
 * Reply that carries a version string, which Utile.isNewVersion can compare with a local one.
 */
public class RefreBean extends ParentBean implements Serializable {

	private String Version;

	public String getVersion() {
		return Version;
	}
}
