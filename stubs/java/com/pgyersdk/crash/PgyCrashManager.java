// Stand-in for the crash-reporting SDK, which can't be had here (see README.md).
package com.pgyersdk.crash;

import android.content.Context;

/**
 * Stand-in for the crash-reporting service's SDK, which can't be had here: registering does
 * nothing and no crash is reported anywhere.
 */
public class PgyCrashManager {

	public static void register(Context context) {
	}
}
