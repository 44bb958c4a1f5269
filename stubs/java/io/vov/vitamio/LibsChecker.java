// Stand-in for Vitamio's io.vov.vitamio.LibsChecker: checks that the decoder libraries are installed.
// The stand-in decoder needs none, so the check passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx) {
		// Always true here, whereas Vitamio's returns false while its libraries are not yet set
		// up.
		return true;
	}
}
