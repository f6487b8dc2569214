package com.zaldevo.imooc.logic.utils;

import android.text.Html;

import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class RequestUtils {

	/**
	 * Readies the form fields of a post: pairs without a value are dropped, and a name given more
	 * than once keeps its last value (the caller's own value over the common one).
	 */
	public static void prepareParams(String url, List<NameValuePair> params) {
		List<NameValuePair> kept = new ArrayList<NameValuePair>();
		for (int i = params.size() - 1; i >= 0; i--) {
			NameValuePair pair = params.get(i);
			if (pair.getValue() == null) {
				continue;
			}
			boolean later = false;
			for (NameValuePair k : kept) {
				if (k.getName().equals(pair.getName())) {
					later = true;
					break;
				}
			}
			if (!later) {
				kept.add(0, pair);
			}
		}
		params.clear();
		params.addAll(kept);
	}

	/** A reply body without surrounding blanks and byte-order mark; null gives "". */
	public static String normalize(String body) {
		if (body == null) {
			return "";
		}
		String text = body.trim();
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1).trim();
		}
		return text;
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** Server text that may hold HTML, as plain text. */
	public static String formatText(String text) {
		if (text == null) {
			return "";
		}
		return Html.fromHtml(text).toString().trim();
	}

	/**
	 * SQL condition for the rows of the logged-in user on this site, e.g.
	 * "user_id='12' and site_code='s1'"; prefix is put before each column name when given.
	 */
	public static String getUserSelection(String prefix) {
		String p = prefix == null ? "" : prefix;
		String userId = ConfigStore.getValue(AppConstants.KEY_USER_ID, MoocApplication.getInstance()).toString();
		String siteCode = ConfigStore.getValue(AppConstants.KEY_SITE_CODE, MoocApplication.getInstance()).toString();
		return p + "user_id='" + userId.replace("'", "''") + "' and " + p + "site_code='" + siteCode.replace("'", "''") + "'";
	}
}
