/*
 * A base model whose modelWithData and getId both return null here.
 */
package com.zaldevo.base.model;

public class BaseModel {

	public BaseModel() {
	}

	public BaseModel modelWithData(Object data) {
		return null;
	}

	public BaseModel modelWithData(Object data, Object extra) {
		// The two-argument form drops extra and calls the one-argument form.
		return modelWithData(data);
	}

	public String getId() {
		return null;
	}
}
