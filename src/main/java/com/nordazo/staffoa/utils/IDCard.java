package com.nordazo.staffoa.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Checks a mainland resident ID number.
 */
public class IDCard {

	/** The two-digit province codes in use. */
	private static final List<String> AREA_CODES = Arrays.asList(
			"11", "12", "13", "14", "15",
			"21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37",
			"41", "42", "43", "44", "45", "46",
			"50", "51", "52", "53", "54",
			"61", "62", "63", "64", "65",
			"71", "81", "82", "91");

	/** ISO 7064 MOD 11-2 weights of the first 17 digits. */
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

	/** Check character for each remainder 0-10. */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * True only for 15 digits, or 17 digits plus a digit or X/x, with a known province code, a real
	 * birth date between 1900 and today (15 digits: 19yyMMdd), and for 18 characters the right
	 * check character.
	 */
	public static boolean IDCardValidate(String IDStr) throws ParseException {
		if (IDStr == null) {
			return false;
		}
		String birthday;
		if (IDStr.length() == 15) {
			if (!IDStr.matches("\\d{15}")) {
				return false;
			}
			birthday = "19" + IDStr.substring(6, 12);
		} else if (IDStr.length() == 18) {
			if (!IDStr.matches("\\d{17}[0-9Xx]")) {
				return false;
			}
			birthday = IDStr.substring(6, 14);
		} else {
			return false;
		}

		if (!AREA_CODES.contains(IDStr.substring(0, 2))) {
			return false;
		}

		// A strict parse, so 19990230 is no date. It answers false rather than throwing: the
		// callers only print a ParseException and would carry on with the number.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		Date birth = format.parse(birthday, new ParsePosition(0));
		if (birth == null || birth.after(new Date()) || birth.before(format.parse("19000101"))) {
			return false;
		}

		if (IDStr.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (IDStr.charAt(i) - '0') * WEIGHTS[i];
			}
			char check = CHECK_CODES.charAt(sum % 11);
			if (Character.toUpperCase(IDStr.charAt(17)) != check) {
				return false;
			}
		}
		return true;
	}
}
