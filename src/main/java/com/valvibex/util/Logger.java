/*
 * Wraps android.util.Log info and error calls behind one static switch, so setting showLog to
 * false silences both.
 */
package com.valvibex.util;

import android.util.Log;

public class Logger {
    private static boolean showLog = true;

    public static void i(String LOGTAG, String msg) {
        if(showLog) {
            Log.i(LOGTAG, msg);
        }
    }
    public static void e(String LOGTAG, String msg) {
        if(showLog) {
            Log.e(LOGTAG, msg);
        }
    }
}
