// Stand-in for the R class of the VCamera library project (com.yixia.camera.R): the library's resources are
// merged into the app's, so its names are the app's own ids.
package com.yixia.camera;

public final class R {

	public static final class string {
		public static final int app_name = smc.ng.fristvideo.R.string.app_name;
	}
}
