/*
 * Plain mutable holder for five text fields, a timestamp and a count.
 */
package com.zaldevo.imooc.ui.adapter;

public class ItemInfo {

	public String label;
	public String detail;
	public String type;
	public String summary;
	public String code;
	public long timestamp;
	public int count;

}
