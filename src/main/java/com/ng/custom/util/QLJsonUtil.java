/*
 * Reads values out of json-simple structures without throwing. Text is parsed first, maps and
 * lists are copied into JSON types, and scalar getters coerce numbers, numeric strings and
 * booleans, returning a default when coercion fails.
 */
package com.ng.custom.util;

import org.json.simple.JSONArray;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.util.List;
import java.util.Map;

/**
 * json-simple 取值工具：取不到或类型不符时返回默认值，不抛异常
 */
public class QLJsonUtil {

	/**
	 * Strings are parsed as JSON, and a parse error becomes null. Any other object, including
	 * null, passes through.
	 */
	private static Object parse(Object o) {
		if (o instanceof String) {
			try {
				return new JSONParser().parse((String) o);
			} catch (Exception e) {
				return null;
			}
		}
		return o;
	}

	/**
	 * JSON 文本或已解析的对象转 JSONObject，失败返回 null
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject doJSONObject(Object o) {
		// A JSON string is parsed, so "{\"a\":1}" yields an object. Text that is not valid JSON
		// yields null.
		o = parse(o);
		if (o instanceof JSONObject) {
			return (JSONObject) o;
		}
		if (o instanceof Map) {
			JSONObject jsonObj = new JSONObject();
			// A plain Map is copied into a new JSONObject, and its values are shared, not copied.
			jsonObj.putAll((Map<Object, Object>) o);
			return jsonObj;
		}
		return null;
	}

	/**
	 * JSON 文本或已解析的对象转 JSONArray，失败返回 null
	 */
	@SuppressWarnings("unchecked")
	public static JSONArray doJSONArray(Object o) {
		o = parse(o);
		if (o instanceof JSONArray) {
			return (JSONArray) o;
		}
		if (o instanceof List) {
			JSONArray jsonArray = new JSONArray();
			// A plain List is copied into a new JSONArray, and its elements are shared.
			jsonArray.addAll((List<Object>) o);
			return jsonArray;
		}
		return null;
	}

	public static String doString(Object o) {
		return doString(o, null);
	}

	/**
	 * 取字符串；JSON 对象、数组返回其 JSON 文本
	 */
	public static String doString(Object o, String def) {
		if (o == null) {
			return def;
		}
		// JSON objects and arrays give their JSON text. Other values give toString, so a number 5
		// gives "5".
		if (o instanceof JSONAware) {
			return ((JSONAware) o).toJSONString();
		}
		return o.toString();
	}

	public static int doInt(Object o) {
		return doInt(o, 0);
	}

	public static int doInt(Object o, int def) {
		if (o instanceof Number) {
			// Fractions are truncated, so 3.9 gives 3.
			return ((Number) o).intValue();
		}
		if (o instanceof String) {
			try {
				// Parsing as double first accepts " 12.7 " as 12. A value beyond the int range is
				// clamped by the cast to Integer.MIN_VALUE or Integer.MAX_VALUE.
				return (int) Double.parseDouble(((String) o).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static float doFloat(Object o) {
		if (o instanceof Number) {
			return ((Number) o).floatValue();
		}
		if (o instanceof String) {
			try {
				// Unparseable text gives 0, the same as a missing value.
				return Float.parseFloat(((String) o).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public static boolean doBoolean(Object o, boolean def) {
		if (o instanceof Boolean) {
			return (Boolean) o;
		}
		if (o instanceof String) {
			String s = ((String) o).trim();
			// Matching ignores case and surrounding spaces, so " TRUE " gives true. Any other text
			// gives def.
			if ("true".equalsIgnoreCase(s)) {
				return true;
			}
			if ("false".equalsIgnoreCase(s)) {
				return false;
			}
			return def;
		}
		if (o instanceof Number) {
			// Truncation happens before the zero test, so 2 gives true and 0.5 gives false.
			return ((Number) o).intValue() != 0;
		}
		return def;
	}
}
