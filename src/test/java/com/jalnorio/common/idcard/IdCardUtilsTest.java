/*
 * Checks isValidIdCard on 18- and 15-character numbers, including a lower-case check character. It
 * also checks refusals of numbers with a wrong check digit, a wrong length, or, as the second
 * test's name states, a wrong province or birth date.
 */
package com.jalnorio.common.idcard;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The resident ID check that registration relies on. */
public class IdCardUtilsTest {

	/**
	 * The second number ends in a lower-case x, and the third is the 15-character form.
	 */
	@Test
	public void acceptsValidNumbers() throws Exception {
		assertTrue(IdCardUtils.isValidIdCard("110101199001011237"));
		assertTrue(IdCardUtils.isValidIdCard("11010519491231002x"));
		assertTrue(IdCardUtils.isValidIdCard("110101900101123"));
	}

	@Test
	public void refusesWrongCheckDigitLengthProvinceOrBirthDate() throws Exception {
		// Identical to the first valid number except its last digit.
		assertFalse(IdCardUtils.isValidIdCard("110101199001011234"));
		// The same as the second valid number without its final character, so only 17 long.
		assertFalse(IdCardUtils.isValidIdCard("11010519491231002"));
		assertFalse(IdCardUtils.isValidIdCard("990101199001011230"));
		// Differs from the first valid number only in its birth-date digits.
		assertFalse(IdCardUtils.isValidIdCard("110101209912311237"));
	}
}
