/*
 * A base model whose modelWithData and getId return null; the two-argument modelWithData ignores
 * extra.
 */
package com.zaldevo.base.model;

public class MCBaseModel {

	public MCBaseModel() {
	}

	public MCBaseModel modelWithData(Object data) {
		return null;
	}

	public MCBaseModel modelWithData(Object data, Object extra) {
		return modelWithData(data);
	}

	public String getId() {
		return null;
	}
}
