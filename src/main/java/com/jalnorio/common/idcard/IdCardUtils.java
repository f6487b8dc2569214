package com.jalnorio.common.idcard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a resident identity card number (GB 11643): the 18-digit form with its ISO 7064
 * MOD 11-2 check character, or the old 15-digit form; both with a province code and a real
 * birth date.
 */
public class IdCardUtils {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";
	private static final String[] PROVINCES = { "11", "12", "13", "14", "15", "21", "22", "23", "31", "32",
			"33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61",
			"62", "63", "64", "65", "71", "81", "82", "83", "91" };

	/** @throws ParseException when the birth date digits are not a date */
	public static boolean isValidIdCard(String idCard) throws ParseException {
		if (idCard == null) {
			return false;
		}
		String id = idCard.trim().toUpperCase(Locale.US);
		String birth;
		if (id.matches("\\d{17}[0-9X]")) {
			birth = id.substring(6, 14);
		} else if (id.matches("\\d{15}")) {
			birth = "19" + id.substring(6, 12);
		} else {
			return false;
		}
		if (!isProvince(id.substring(0, 2)) || !isBirthDate(birth)) {
			return false;
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			return CHECK_CODES.charAt(sum % 11) == id.charAt(17);
		}
		return true;
	}

	private static boolean isProvince(String code) {
		for (String p : PROVINCES) {
			if (p.equals(code)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isBirthDate(String yyyyMMdd) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		Date date = format.parse(yyyyMMdd);
		return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !date.after(new Date());
	}
}
