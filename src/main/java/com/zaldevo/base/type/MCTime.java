/*
 * A serializable holder of one millisecond count, set only through the constructor or its static
 * factory.
 */
package com.zaldevo.base.type;

import java.io.Serializable;

public class MCTime implements Serializable {
	private long milliseconds;

	public MCTime(long milliseconds) {
		this.milliseconds = milliseconds;
	}

	public static MCTime timeWithMilliseconds(long milliseconds) {
		return new MCTime(milliseconds);
	}
}
