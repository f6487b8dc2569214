package com.zaldevo.base.statistics;

import java.util.Collection;
import java.util.HashSet;

public class StatisticsConfig {
	/** Class names of the pages whose visits are counted as sessions. */
	public static Collection<String> trackedPages = new HashSet<String>();
}
