/*
 * Wraps a server response as a result code, error number, description, timestamp and optional
 * server time. resultWithData(String) parses the JSON reply and derives an error number from
 * errorCode or, failing that, from loginStatus and loginTip. It maps a few numbers to result codes
 * and picks the description from the first of several message fields present. isExposedToUser and
 * isReNickName then classify the stored error number.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCAdditionalData;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCExtraResult;
import com.zaldevo.base.type.MCDate;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MCServiceResult extends MCCommonResult implements Serializable {
	private MCAdditionalData addtionalData;
	private int errorcode;
	private MCExtraResult extraResult;
	private MCDate timestamp;

	public int getErrorcode() {
		return errorcode;
	}

	public MCExtraResult getExtraResult() {
		return extraResult;
	}

	public MCDate getTimestamp() {
		return timestamp;
	}

	public static MCServiceResult resultWithData(MCResultCode mcResultCode, String description) {
		MCServiceResult result = new MCServiceResult();
		result.setResultCode(mcResultCode);
		result.setResultDesc(description);
		return result;
	}

	/**
	 * Inclusive range: 2000 and 4000 are exposed, 4009 is not.
	 */
	@Override
	public boolean isExposedToUser() {
		return getErrorcode() >= 2000 && getErrorcode() <= 4000;
	}

	public boolean isReNickName() {
		return getErrorcode() == 4009;
	}

	/**
	 * Malformed JSON text does not throw: the JSONException is caught and the result holds only
	 * what was parsed before it, so an unparsable reply has errorcode 0 and no result code set
	 * here.
	 */
	public static MCServiceResult resultWithData(String obj) {
		MCServiceResult result = new MCServiceResult();
		try {
			JSONObject mCServiceResultDictionary = new JSONObject(obj);
			int errorCode = 0;
			// An empty object keeps errorCode 0. The fallback runs when errorCode is missing or
			// not an int: a non-null loginStatus becomes the code, otherwise 1, and one specific
			// loginTip text forces 1.
			if (!"{}".equals(obj)) {
				try {
					if (!"unknow".equals(mCServiceResultDictionary.getString("errorCode"))) {
						errorCode = mCServiceResultDictionary.getInt("errorCode");
					} else {
						errorCode = 0;
					}
				} catch (Exception e) {
					try {
						if (!mCServiceResultDictionary.isNull("loginStatus")) {
							errorCode = mCServiceResultDictionary.getInt("loginStatus");
						} else {
							errorCode = 1;
						}
						if (!mCServiceResultDictionary.isNull("loginTip")) {
							String loginTip = mCServiceResultDictionary.getString("loginTip");
							if (loginTip != null && "本用户名有多个站点".equals(loginTip)) {
								errorCode = 1;
							}
						}
					} catch (Exception ignored) {
					}
				}
			}
			result.setErrorcode(errorCode);
			// 1 and 1000 both mean success, 1005 empty and 0 failure. 403 sets no result code but
			// posts message 40030 to the application handler after 10000 ms; every other number
			// also leaves the result code untouched.
			if (errorCode == 1) {
				result.setResultCode(MCResultCode.MC_RESULT_CODE_SUCCESS);
			} else if (errorCode == 1005) {
				result.setResultCode(MCResultCode.MC_RESULT_CODE_EMPTY);
			} else if (errorCode == 0) {
				result.setResultCode(MCResultCode.MC_RESULT_CODE_FAILURE);
			} else if (errorCode == 1000) {
				result.setResultCode(MCResultCode.MC_RESULT_CODE_SUCCESS);
			} else if (errorCode == 403) {
				MoocApplication application = MoocApplication.getInstance();
				try {
					if (application != null) {
						application.getmHandler().sendEmptyMessageDelayed(40030, 10000);
					}
				} catch (Exception e) {
				}
			}
			// Description fallback order: errorDesc, errorMsg, errorMessage, loginTip, then a
			// fixed login-error text; if a lookup throws, the description becomes an empty string.
			try {
				result.setResultDesc(mCServiceResultDictionary.getString("errorDesc"));
			} catch (Exception e) {
				try {
					if (!mCServiceResultDictionary.isNull("errorMsg")) {
						result.setResultDesc(mCServiceResultDictionary.getString("errorMsg"));
					} else if (!mCServiceResultDictionary.isNull("errorMessage")) {
						result.setResultDesc(mCServiceResultDictionary.getString("errorMessage"));
					} else if (mCServiceResultDictionary.isNull("loginTip")) {
						result.setResultDesc("登陆错误");
					} else {
						result.setResultDesc(mCServiceResultDictionary.getString("loginTip"));
					}
				} catch (Exception ignored) {
					result.setResultDesc("");
				}
			}
			try {
				result.setTimestamp(MCDate.dateWithMilliseconds(mCServiceResultDictionary.getLong("timestamp")));
			} catch (Exception e) {
			}
			// ext holds a JSON object as a string and is reparsed; if its timestamp cannot be read
			// as a long, the server time is estimated as the device clock minus 2000 ms.
			if (mCServiceResultDictionary.has("ext")) {
				JSONObject extDir = new JSONObject(mCServiceResultDictionary.getString("ext"));
				if (extDir.has("timestamp")) {
					long serverTime;
					try {
						serverTime = extDir.getLong("timestamp");
					} catch (Exception e) {
						serverTime = System.currentTimeMillis() - 2000;
					}
					MCExtraResult extraResult = new MCExtraResult();
					extraResult.setServerTime(serverTime);
					result.setExtraResult(extraResult);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void show() {
	}

	public void show(String s) {
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public void setExtraResult(MCExtraResult extraResult) {
		this.extraResult = extraResult;
	}

	public MCAdditionalData getAddtionalData() {
		return this.addtionalData;
	}

	public void setAddtionalData(MCAdditionalData addtionalData) {
		this.addtionalData = addtionalData;
	}

	public void setTimestamp(MCDate timestamp) {
		this.timestamp = timestamp;
	}
}
