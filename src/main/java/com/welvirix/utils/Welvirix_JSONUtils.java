/*
 * Serialises a string map into one JSON object.
 */
package com.welvirix.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class Welvirix_JSONUtils {

	// writes the map as one JSON object
	public static JSONStringer toJSON(HashMap<String, String> values, JSONStringer stringer) throws JSONException {
		// Opens an object, so the stringer must be at a place where a value may start.
		stringer.object();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			stringer.key(entry.getKey()).value(entry.getValue());
		}
		// Returns the same stringer, now closed; for example {"score":"120"}.
		return stringer.endObject();
	}
}
