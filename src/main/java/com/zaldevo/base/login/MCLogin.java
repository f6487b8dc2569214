/*
 * An empty class that has only a no-argument constructor.
 */
package com.zaldevo.base.login;

public class MCLogin {
	public MCLogin() {
	}
}
