/*
 * Supplies the timeout and login values that HttpHelper reads when sending requests.
 */
package com.zaldevo.base.network;

import android.content.Context;

public interface NetworkConfig {
    public int getTimeout();
    public String getSessionId();
    public String getLoginType(Context context);
    public String getToken(Context context, String postUrl);
}
