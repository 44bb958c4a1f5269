package com.ng.custom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.simple.JSONObject;
import org.junit.Test;

public class QLJsonUtilTest {

	/** Replies are read as text, nested maps as parsed objects; null or bad input gives null, never an exception. */
	@Test
	public void doJSONObjectReadsTextAndParsedMapsAndRejectsBadInput() {
		JSONObject reply = QLJsonUtil.doJSONObject("{\"parameterMap\":{\"result\":\"success\"}}");
		// doJSONObject also accepts an already parsed map, not only text.
		JSONObject map = QLJsonUtil.doJSONObject(reply.get("parameterMap"));
		assertEquals("success", QLJsonUtil.doString(map.get("result"), ""));
		assertNull(QLJsonUtil.doJSONObject(null));
		assertNull(QLJsonUtil.doJSONObject("<html>502</html>"));
		// A JSON array gives null as well, just like non-JSON text.
		assertNull(QLJsonUtil.doJSONObject("[1,2]"));
	}
}
