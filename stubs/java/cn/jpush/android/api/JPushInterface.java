// Stand-in for JPush (cn.jpush.android.api.JPushInterface): push registration. Plain: nothing is sent;
// alias and tags are accepted at once (code 0).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (callback != null) {
			// The callback runs at once with code 0, whereas JPush answers asynchronously.
			callback.gotResult(0, alias, tags);
		}
	}
}
