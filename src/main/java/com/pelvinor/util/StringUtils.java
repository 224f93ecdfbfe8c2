/*
 * Null-tolerant emptiness test; a string of spaces counts as not empty.
 */
package com.pelvinor.util;

public class StringUtils {

	/**
	 * null 或长度为 0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
