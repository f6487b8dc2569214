/*
 * Receives a confirmed selection: the joined names, three ids and the dialog title.
 */
package com.jalnorio.imooc.ui.wheelview;

public interface SelectAddressInterface {
	public void setAreaString(String str, String proid, String cityid,
							  String xid, String type);
}
