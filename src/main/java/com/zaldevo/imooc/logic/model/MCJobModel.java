/*
 * Serializable holder of a job name, read through getName.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * 用户职业
 */
public class MCJobModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}
}
