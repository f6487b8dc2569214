package com.zaldevo.imooc.logic.offlinereport;

/**
 * Kinds of reports kept while offline and sent later.
 */
public enum OfflineReportType {
	MC_OFFLINE_REPORT_LEARN(1);

	private final int value;

	OfflineReportType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
