/*
 * Serializable outcome of an operation, made of an MCResultCode, a description and a name.
 * resultWithData builds one from a code and a description and leaves name null.
 */
package com.zaldevo.base.model;

import java.io.Serializable;

public class MCCommonResult implements Serializable {
	public static enum MCResultCode {
		MC_RESULT_CODE_SUCCESS, MC_RESULT_CODE_FAILURE, MC_RESULT_CODE_EMPTY, MC_RESULT_CODE_NETWORK_FAILURE
	}

	private MCResultCode resultCode;
	private String resultDesc;
	private String name;

	public static MCCommonResult resultWithData(MCResultCode resultCode, String resultDesc) {
		MCCommonResult result = new MCCommonResult();
		result.setResultCode(resultCode);
		result.setResultDesc(resultDesc);
		return result;
	}

	public MCResultCode getResultCode() {
		return resultCode;
	}

	public void setResultCode(MCResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Always false for this class.
	 */
	public boolean isExposedToUser() {
		return false;
	}
}
