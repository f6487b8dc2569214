/*
 * A data model whose modelWithData and getId return null; the two-argument modelWithData ignores
 * extra.
 */
package com.zaldevo.base.model;

public class MCDataModel {

	public MCDataModel() {
	}

	public MCDataModel modelWithData(Object data) {
		return null;
	}

	public MCDataModel modelWithData(Object data, Object extra) {
		return modelWithData(data);
	}

	public String getId() {
		return null;
	}
}
