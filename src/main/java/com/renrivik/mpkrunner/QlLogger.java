/*
 * Wrappers around the Android log that prefix each tag with ql_, turn a null message into an empty
 * line, and print nothing unless logging is enabled.
 */
package com.renrivik.mpkrunner;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class QlLogger {
	public static boolean enabled = false;

    static {
        // Logging turns on only if a file named showqlog exists in external storage when the class
        // first loads; the public field can still be changed later.
        enabled = new File(Environment.getExternalStorageDirectory(), "showqlog").exists();
    }

	public static void info(String tag, String message) {
		if (!QlLogger.enabled) return;
		Log.i("ql_"+tag, message == null ? "" : message);
	}

	public static void debug(String tag, String message) {
	    if (!QlLogger.enabled) return;
	    Log.d("ql_"+tag, message == null ? "" : message);
	}

	public static void error(String tag, String message) {
	    if (!QlLogger.enabled) return;
	    Log.e("ql_"+tag, message == null ? "" : message);
	}

	public static void warn(String tag, String message) {
	    if (!QlLogger.enabled) return;
	    Log.w("ql_"+tag, message == null ? "" : message);
	}
}
