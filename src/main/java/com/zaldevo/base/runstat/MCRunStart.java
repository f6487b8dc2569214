/*
 * Enum constants for the service, platform and app type, with one value each.
 */
package com.zaldevo.base.runstat;

public class MCRunStart {
	public static enum MCServiceType {
		MC_SERVICE_TYPE_APP
	}

	public static enum MCPlatType {
		MC_PLAT_TYPE_ANDROID
	}

	public static enum MCAPPType {
		MC_APP_TYPE_IMOOC
	}
}
