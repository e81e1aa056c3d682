// Stand-in for the analysis framework's string helpers.
package com.kingdee.bos.qing.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StringUtils {
	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	public static String decodeBase64ToString(String value) {
		return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
	}
}
