/*
 * Serializable holder of a server time as a long, set only through its setter.
 */
package com.zaldevo.base.model;

import java.io.Serializable;

public class MCExtraResult implements Serializable {
	private long serverTime;

	public MCExtraResult() {
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
}
