/*
 * Treats null, empty and the literal "NONE" alike as no value.
 */
package com.taltalix.util;

public class StringUtils {
	public static boolean isEmptyOrNone(String string) {
		return string == null || string.isEmpty() || string.equals("NONE");
	}
}
