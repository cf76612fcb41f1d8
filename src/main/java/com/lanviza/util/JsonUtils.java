/*
 * Converts Sets, Lists, Maps and Bundles into org.json arrays and objects. The Map and Bundle
 * converters call each other and the List converter for nested values, so a Map holding a Bundle
 * holding a List becomes nested JSON.
 */
package com.lanviza.util;

import android.os.Bundle;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static JSONArray toJsonArray(final Set input) {
		if (null == input) {
			// Null input gives null here. The List version has no such check and throws on null.
			return null;
		}

		JSONArray output = new JSONArray();

		for (Iterator iter = input.iterator(); iter.hasNext();) {
			// Elements are put as they are, so nested collections inside a set or list are not
			// converted.
			output.put(iter.next());
		}

		return output;
	}

	public static JSONArray toJsonArray(final List input) {
		JSONArray output = new JSONArray();

		for (Iterator iter = input.iterator(); iter.hasNext();) {
			output.put(iter.next());
		}

		return output;
	}

	public static JSONObject toJsonObject(final Map input) throws JSONException {
		JSONObject output = new JSONObject();

		String key;
		Object value;

		for (Iterator iter = input.keySet().iterator(); iter.hasNext();) {
			// Keys must be Strings. Any other key type makes the cast throw ClassCastException.
			key = (String) iter.next();
			value = input.get(key);

			// {"a": [1,2], "b": {"c": 3}} becomes a JSONObject holding a JSONArray under "a" and a
			// JSONObject under "b". Other values pass through unchanged.
			if (value instanceof List) {
				value = toJsonArray((List) value);
			} else if (value instanceof Map) {
				value = toJsonObject((Map) value);
			} else if (value instanceof Bundle) {
				value = toJsonObject((Bundle) value);
			}

			// In org.json, putting a null value removes the key, so null map values do not appear
			// in the output.
			output.put(key, value);
		}

		return output;
	}

	public static JSONObject toJsonObject(final Bundle input) throws JSONException {
		if (null == input) {
			return null;
		}

		JSONObject output = new JSONObject();

		Object value;

		for (String key : input.keySet()) {
			value = input.get(key);

			if (value instanceof List) {
				value = toJsonArray((List) value);
			} else if (value instanceof Map) {
				value = toJsonObject((Map) value);
			} else if (value instanceof Bundle) {
				value = toJsonObject((Bundle) value);
			}

			output.put(key, value);
		}

		return output;
	}
}
