/*
 * Serializable count and per-question score for one question type, stored in
 * MCTestInfo.statistics.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * 自测中一类题的题数和每题分数
 */
public class MCTestStatisticInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int count;
	public int score;
}
