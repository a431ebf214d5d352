/*
 * Parses a JSON string into a new instance of the given class using a default Gson.
 */
package com.brideza.kafeiattendance.util;

import com.google.gson.Gson;

/**
 * JSON 转实体
 */
public class GsonUtils {
	public static <T> T json2Bean(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
