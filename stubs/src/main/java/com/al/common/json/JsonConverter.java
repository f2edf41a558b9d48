package com.al.common.json;

import com.google.gson.Gson;

/**
 * Stand-in for the maker's common library: writes objects as JSON through Gson.
 */
public class JsonConverter {

	private final Gson gson = new Gson();

	public static JsonConverter buildNormalConverter() {
		return new JsonConverter();
	}

	public String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
