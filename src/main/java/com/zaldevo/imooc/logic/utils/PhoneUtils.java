package com.zaldevo.imooc.logic.utils;

import java.util.regex.Pattern;

public class PhoneUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isValidPhone(String phone) {
		return phone != null && MOBILE.matcher(phone.trim()).matches();
	}
}
