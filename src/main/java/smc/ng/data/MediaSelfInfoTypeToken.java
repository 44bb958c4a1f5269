/*
 * Captures MediaSelfInfo as the generic type Gson decodes into, and is built with the result
 * handler that uses it.
 */
package smc.ng.data;

import com.google.gson.reflect.TypeToken;

import smc.ng.data.pojo.MediaSelfInfo;

class MediaSelfInfoTypeToken extends TypeToken<MediaSelfInfo> {
	final MediaSelfInfoResult owner;

	MediaSelfInfoTypeToken(MediaSelfInfoResult owner) {
		this.owner = owner;
	}
}
