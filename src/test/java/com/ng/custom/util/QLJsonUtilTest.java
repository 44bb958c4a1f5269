package com.ng.custom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.simple.JSONObject;
import org.junit.Test;

public class QLJsonUtilTest {

	/** Replies are read as text, nested maps as parsed objects; null or bad input gives null, never an exception. */
	@Test
	public void doJSONObjectReadsTextAndParsedMapsAndRejectsBadInput() {
		JSONObject reply = QLJsonUtil.doJSONObject("{\"parameterMap\":{\"result\":\"success\"}}");
		JSONObject map = QLJsonUtil.doJSONObject(reply.get("parameterMap"));
		assertEquals("success", QLJsonUtil.doString(map.get("result"), ""));
		assertNull(QLJsonUtil.doJSONObject(null));
		assertNull(QLJsonUtil.doJSONObject("<html>502</html>"));
		assertNull(QLJsonUtil.doJSONObject("[1,2]"));
	}

	/** Nested values come back as JSON text for Gson; numbers arrive as Long or as text; absent keys give the default. */
	@Test
	public void valuesConvertForGsonAndNumbers() {
		JSONObject obj = QLJsonUtil.doJSONObject(
				"{\"jsonObject\":[{\"id\":7}],\"total\":12,\"page\":\"3\",\"bad\":\"x\",\"all\":\"true\"}");
		assertEquals("[{\"id\":7}]", QLJsonUtil.doString(obj.get("jsonObject"), "[]"));
		assertEquals("[]", QLJsonUtil.doString(obj.get("missing"), "[]"));
		assertNull(QLJsonUtil.doString(obj.get("missing")));
		assertEquals(12, QLJsonUtil.doInt(obj.get("total"), 0));
		assertEquals(3, QLJsonUtil.doInt(obj.get("page")));
		assertEquals(-1, QLJsonUtil.doInt(obj.get("bad"), -1));
		assertFalse(QLJsonUtil.doBoolean(obj.get("missing"), false));
		assertEquals(true, QLJsonUtil.doBoolean(obj.get("all"), false));
	}
}
