/*
 * Stand-in for the AdColony ad SDK, which no registry here serves and which is not rebuilt. It
 * shows no ads; it only keeps the Activity it was last resumed with (null after a pause), so that
 * the lock screen's lifecycle forwarding can be seen.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {

	public static Activity resumed;

	public static void resume(final Activity activity) {
		resumed = activity;
	}

	public static void pause() {
		resumed = null;
	}
}
