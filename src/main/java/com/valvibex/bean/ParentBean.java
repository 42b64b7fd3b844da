package com.valvibex.bean;

import java.io.Serializable;

/**
 * Base class for the reply beans. It holds the server's status code string, which
 * ServerReturnStatus turns into a message.
 */
public class ParentBean implements Serializable {

	private String ServerReturn;

	public String getServerReturn() {
		return ServerReturn;
	}

	public void setServerReturn(String serverReturn) {
		ServerReturn = serverReturn;
	}
}
