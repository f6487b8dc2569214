/*
 * Network status enum with the values NONE, WIFI and WWAN, whose int codes 0, 1 and 2 are returned
 * by value().
 */
package com.zaldevo.base.network;

public class MCNetworkDefine {
	public static enum MCNetworkStatus {
		MC_NETWORK_STATUS_NONE(0), MC_NETWORK_STATUS_WIFI(1), MC_NETWORK_STATUS_WWAN(2);

		private final int value;

		private MCNetworkStatus(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}
}
