/*
 * A Date made from milliseconds since the epoch, also built through a static factory.
 */
package com.zaldevo.base.type;

import java.io.Serializable;
import java.util.Date;

public class MCDate extends Date implements Serializable {

	public MCDate(long milliseconds) {
		super(milliseconds);
	}

	public static MCDate dateWithMilliseconds(long milliseconds) {
		return new MCDate(milliseconds);
	}
}
