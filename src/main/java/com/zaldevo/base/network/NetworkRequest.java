package com.zaldevo.base.network;

import org.apache.http.NameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkRequest {
	public String url;
	public Map<String, String> params = new HashMap<String, String>();
	/** Extra pairs: sent as form values by a post, as file parts (value = path) by an upload. */
	public List<NameValuePair> extraParams;
	public NetworkCallback callback;

	public NetworkRequest() {
	}
}
