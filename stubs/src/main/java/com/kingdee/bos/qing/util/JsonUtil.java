// Stand-in for the analysis framework's JSON helper, over Gson.
package com.kingdee.bos.qing.util;

import com.google.gson.Gson;

public class JsonUtil {
	private static final Gson GSON = new Gson();

	public static <T> T decodeFromString(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}

	public static String encodeToString(Object value) {
		return GSON.toJson(value);
	}
}
