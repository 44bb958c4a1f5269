/*
 * Converts a task's connection properties to JSON text for the database, and back into the task
 * when a row is read.
 */
package smc.ng.data.downloader.db;

import android.text.TextUtils;

import com.ng.custom.util.debug.QLLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import smc.ng.data.downloader.core.Downloader;

public class HeaderTool {
	private static final String TAG = HeaderTool.class.getSimpleName();

	/**
	 * 将HashMap的键和值以json字符串形式封装，返回封装字符串
	 * @param connProperties
	 */
	public static String buildRequestProperty(HashMap<String, String> connProperties) {
		String result = null;
		if (connProperties != null && !connProperties.isEmpty()) {
			
			// Each map entry becomes a string member, so {a=1} yields {"a":"1"}.
			JSONObject json = new JSONObject(connProperties);
			result = json.toString();
			QLLog.i(TAG, "result:" + result);
		} else {
			result = "{}";
		}
		return result;
	}
	
	/**
	 * task的ConnProperty根据jsonData解析赋值
	 * @param task
	 * @param jsonData
	 */
	public static void parseRequestProperty(Downloader task, String jsonData) {
		// Null or empty text leaves the task without properties; malformed JSON is printed as a
		// stack trace and ignored.
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONTokener jsonParser = new JSONTokener(jsonData);
				JSONObject json = (JSONObject) jsonParser.nextValue();
				Iterator<String> it = json.keys();
				while (it.hasNext()) {
					String key = (String)it.next();
					// getString coerces numbers and booleans to text, so every property comes back
					// as a string.
					String value = json.getString(key);
					task.setConnProperty(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
