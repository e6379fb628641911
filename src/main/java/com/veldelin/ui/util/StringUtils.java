/*
 * Parses an int, falling back to a default value.
 */
package com.veldelin.ui.util;

public class StringUtils {

	public static int toInt(String str, int defValue) {
		try {
			// parseInt does not trim, so " 5" gives the default, as do null and "12a".
			return Integer.parseInt(str);
		} catch (Exception e) {
			return defValue;
		}
	}
}
