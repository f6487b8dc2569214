/*
 * Holds the outcome of a service reply: resultWithData(String) parses a JSON reply into a numeric
 * error code, a result code, a description and optional timestamps, while resultWithData(code,
 * desc) builds a result directly. The parser reads errorCode first and falls back to loginStatus,
 * maps a few codes onto result codes, then takes the description from the first of errorDesc,
 * errorMsg, errorMessage and loginTip that is present. The numeric errorcode also drives
 * isExposedToUser and isReNickName.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.base.model.MCAdditionalData;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCExtraResult;
import com.zaldevo.base.type.MCDate;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MCServiceResult extends MCCommonResult implements Serializable {
	private int errorcode;
	private MCExtraResult extraResult;
	private MCAdditionalData addtionalData;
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

	/**
	 * Sets only the result code and description; errorcode stays 0, so isExposedToUser returns
	 * false for such a result.
	 */
	public static MCServiceResult resultWithData(MCResultCode code, String desc) {
		MCServiceResult res = new MCServiceResult();
		res.setResultCode(code);
		res.setResultDesc(desc);
		return res;
	}

	@Override
	public boolean isExposedToUser() {
		// Codes 2000 through 4000 inclusive are exposed; for example 3001 is exposed, while 4009,
		// the nickname code, is not.
		return this.getErrorcode() >= 2000 && this.getErrorcode() <= 4000;
	}
	//判断是否需要用户重填昵称
	public boolean isReNickName() {
		return this.getErrorcode() == 4009;
	}
	
	public static MCServiceResult resultWithData(String resString) {
		MCServiceResult result = new MCServiceResult();
		// errCode stays 0 for the reply {}, because the code-reading block is skipped, and 0 maps
		// to failure below.
		int errCode = 0;
		long timestamp = -1;
		String errorDesc="";
		String loginTip="";
		try {
			JSONObject jo = new JSONObject(resString);
			if(!"{}".equals(resString))
			{
				try
				{
					
					// An errorCode of "unknow" leaves errCode at 0; a missing or non-integer
					// errorCode throws and falls through to the loginStatus branch.
					if(!"unknow".equals(jo.getString("errorCode")))
					{
						errCode = jo.getInt("errorCode");
					}
				}catch(Exception ex)
				{
					try {
						// A loginStatus that is absent or JSON null sets errCode to 1, which maps
						// to success.
						if (jo.isNull("loginStatus")) {
						errCode = 1;
						}
						else
						{
						errCode = jo.getInt("loginStatus");
						}
						if(!jo.isNull("loginTip"))
						{
							loginTip = jo.getString("loginTip");
							// This exact loginTip text forces errCode to 1, so the reply counts as
							// success whatever loginStatus held.
							if(loginTip!=null&&"本用户名有多个站点".equals(loginTip))
							{
								errCode = 1;
							}
						}
					} catch (Exception e) {
					}
				}
			}

			
			
			result.setErrorcode(errCode);
			// Only 1, 1005, 0 and 1000 are mapped; any other code, such as 2001, leaves the result
			// code unset here while errorcode still records it.
			if(errCode==1)
			{
				result.setResultCode(MCResultCode.MC_RESULT_CODE_SUCCESS);
			}
			else if(errCode==1005)
			{
				result.setResultCode(MCResultCode.MC_RESULT_CODE_EMPTY);
			}
			else if(errCode==0)
			{
				result.setResultCode(MCResultCode.MC_RESULT_CODE_FAILURE);
			}
			else if(errCode==1000)
			{
				result.setResultCode(MCResultCode.MC_RESULT_CODE_SUCCESS);
			}
			try
			{
				// errorDesc is used when present; otherwise the chain below tries errorMsg,
				// errorMessage and then loginTip, and falls back to a fixed login-error text.
				result.setResultDesc(jo.getString("errorDesc"));
			}
			catch(Exception ex)
			{
				try {
					if(!jo.isNull("errorMsg"))
					{
						errorDesc = jo.getString("errorMsg");
						result.setResultDesc(errorDesc);
					}
					else if(!jo.isNull("errorMessage"))
					{
						errorDesc = jo.getString("errorMessage");
						result.setResultDesc(errorDesc);
					}
					else if(!jo.isNull("loginTip"))
					{
						errorDesc = jo.getString("loginTip");
						result.setResultDesc(errorDesc);
					}
					else
					{
						result.setResultDesc("登陆错误");
					}
					
				} catch (Exception e) {
					// If reading the chosen key fails, the description becomes the empty string.
					errorDesc = "";
					result.setResultDesc(errorDesc);
				}
			}
            try {
                // A missing or non-numeric timestamp is ignored, and the result's timestamp stays
                // null.
                timestamp = jo.getLong("timestamp");


                result.setTimestamp(MCDate.dateWithMilliseconds(timestamp));
            }catch (Exception ex)
            {
                
            }

            //解析ext timestamp
            if(jo.has("ext"))
            {

                // ext is read as a string and parsed again; if that parse fails, the JSONException
                // reaches the outer catch after the code, description and timestamp have already
                // been set.
                JSONObject jsonobj = new JSONObject(jo.getString("ext"));
                if(jsonobj.has("timestamp")) {
                    long extTimestamp = 0;

                    try {
                        extTimestamp = jsonobj.getLong("timestamp");
                    } catch (Exception e) {
                        // An unreadable ext timestamp falls back to the local clock minus 2000 ms.
                        extTimestamp = System.currentTimeMillis() - 2000;
                    }
                    MCExtraResult e = new MCExtraResult();
                    e.setServerTime(extTimestamp);
                    result.setExtraResult(e);
                }
            }

		} catch (JSONException e) {
            
           
			// The result is returned even on failure, never null; if the reply is not JSON at all,
			// errorcode stays 0 and no result code or description is set.
			e.printStackTrace();
		}
		return result;

	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public void setExtraResult(MCExtraResult extraResult) {
		this.extraResult = extraResult;
	}

	public MCAdditionalData getAddtionalData() {
		return addtionalData;
	}

	public void setAddtionalData(MCAdditionalData addtionalData) {
		this.addtionalData = addtionalData;
	}

	public void setTimestamp(MCDate timestamp) {
		this.timestamp = timestamp;
	}

	public void show() {

	}

	public void show(String message) {

	}
}
