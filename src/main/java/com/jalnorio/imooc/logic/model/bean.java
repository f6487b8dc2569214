/*
 * Holds three public string fields, with no methods or behavior.
 */
package com.jalnorio.imooc.logic.model;

public class bean {
	public String c;
	public String n;
	public String p;
}
