/*
 * Converts the HostoryLocation list to and from JSON with one shared Gson instance.
 */
package com.google.lzl.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.lzl.data.HostoryLocation;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

	private static final Gson GSON = new Gson();

	public static String toJson(List<HostoryLocation> list) {
		return GSON.toJson(list);
	}

	public static List<HostoryLocation> getHostoryList(String json) {
		// Null or empty input yields an empty mutable list instead of null.
		if (json == null || json.length() == 0) {
			return new ArrayList<HostoryLocation>();
		}
		List<HostoryLocation> list = GSON.fromJson(json, new TypeToken<List<HostoryLocation>>() {
		}.getType());
		// Gson returns null for input such as "null", and that case also becomes an empty list.
		return list == null ? new ArrayList<HostoryLocation>() : list;
	}
}
