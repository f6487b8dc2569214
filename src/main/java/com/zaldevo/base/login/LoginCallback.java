/*
 * Callback interface that receives the MCCommonResult of a login.
 */
package com.zaldevo.base.login;

import com.zaldevo.base.model.MCCommonResult;

public interface LoginCallback {
	public void OnLoginBack(MCCommonResult result);
}
