/*
 * Receives one request's outcome as a result object and message text.
 */
package com.zaldevo.base.network;

import com.zaldevo.base.model.MCCommonResult;

public interface NetworkCallback {
    public void onNetworkBackListener(MCCommonResult result, String msg);
}
