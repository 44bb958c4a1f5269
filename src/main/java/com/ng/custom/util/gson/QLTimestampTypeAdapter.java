/*
 * Gson adapter for Timestamp. It writes values as text in the yyyy-MM-dd HH:mm:ss pattern, in the
 * default time zone. It reads either that text or a JSON number taken as epoch milliseconds, and
 * turns bad input into JsonParseException.
 */
package com.ng.custom.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Timestamp 与 "yyyy-MM-dd HH:mm:ss" 文本之间的转换
 */
public class QLTimestampTypeAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Override
	public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
		// A new SimpleDateFormat is made on each call, because the class is not thread-safe and
		// Gson may call in from several threads.
		return new JsonPrimitive(new SimpleDateFormat(FORMAT, Locale.CHINA).format(src));
	}

	@Override
	public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// Objects, arrays and JSON null are rejected before any conversion is tried.
		if (!json.isJsonPrimitive()) {
			throw new JsonParseException("The date should be a string value");
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		// A JSON number is taken as milliseconds since the epoch.
		if (primitive.isNumber()) {
			return new Timestamp(primitive.getAsLong());
		}
		try {
			// The text must match the pattern. A mismatch raises ParseException, which is wrapped
			// for Gson.
			return new Timestamp(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(primitive.getAsString()).getTime());
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}
}
