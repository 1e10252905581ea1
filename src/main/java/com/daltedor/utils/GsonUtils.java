/*
 * One shared Gson, which may be used from several threads, fills an instance of the given class
 * from the reply text.
 */
package com.daltedor.utils;

import com.google.gson.Gson;

/**
 * Parses the backend's JSON replies into the info beans, whose public fields carry the JSON names.
 */
public class GsonUtils {
	private static final Gson gson = new Gson();

	public static <T> T jsonToBean(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
}
