// Replacement for the maker's own utility library (not served): the string checks the app calls.
package com.scliang.libs.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * isEmpty counts whitespace as text, and the JSON check rejects bare values such as numbers or
 * strings.
 */
public class SclTools {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True when the text parses as a JSON object or array.
	 */
	public static boolean isJsonString(String s) {
		if (isEmpty(s)) {
			return false;
		}
		try {
			Object value = new JSONTokener(s).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (JSONException e) {
			return false;
		}
	}
}
