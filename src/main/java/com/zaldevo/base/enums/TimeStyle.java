/*
 * Declares two time style constants, M and Y, with no behaviour.
 */
package com.zaldevo.base.enums;

public enum TimeStyle {
	M, Y
}
