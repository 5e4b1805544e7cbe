package com.quaralia.frame.core.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * JSON to model objects (Gson; model fields are named like the JSON members).
 */
public class JsonUtil {

	private static final Gson GSON = new Gson();

	/**
	 * The array's elements as models. Each element is {key: {...}} and the object under key is
	 * read; when key is empty (or an element lacks it) the element itself is read. Elements that
	 * are not objects are skipped.
	 */
	public static <T> ArrayList<T> parseList(JsonArray array, Class<T> clazz, String key) {
		ArrayList<T> list = new ArrayList<T>();
		if (array == null) {
			return list;
		}
		for (JsonElement element : array) {
			// Nulls, numbers, strings and nested arrays in the array are skipped.
			if (!element.isJsonObject()) {
				continue;
			}
			JsonObject object = element.getAsJsonObject();
			// An element without key is read as the model itself.
			if (!TextUtils.isEmpty(key) && object.has(key)) {
				JsonElement inner = object.get(key);
				// A key whose value is null or not an object drops the element.
				if (!inner.isJsonObject()) {
					continue;
				}
				object = inner.getAsJsonObject();
			}
			// JSON members with no matching field are ignored. Fields with no member keep their
			// defaults.
			list.add(GSON.fromJson(object, clazz));
		}
		return list;
	}

	/** A plain JSON array of objects as models; empty for null or empty text. */
	public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return new ArrayList<T>();
		}
		// Text that is not a JSON array throws: JsonSyntaxException for bad JSON,
		// IllegalStateException for other JSON.
		return parseList(JsonParser.parseString(json).getAsJsonArray(), clazz, "");
	}

	/** The object as a model; null for null. */
	public static <T> T parseObject(JsonObject object, Class<T> clazz) {
		if (object == null) {
			return null;
		}
		return GSON.fromJson(object, clazz);
	}
}
