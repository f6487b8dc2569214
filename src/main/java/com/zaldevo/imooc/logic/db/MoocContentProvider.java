package com.zaldevo.imooc.logic.db;

/**
 * Names of the tables of the app database (DatabaseHelper) that are read directly, without a
 * content URI.
 */
public class MoocContentProvider {

	/** Last play position per course, node, user and site. */
	public static final String STUDY_RECORD_TABLE = "study_record";
}
