/*
 * Each log level writes under the tag "DEVRO" only while AppFlags.loggingEnabled is true. Each
 * message gets a "[File::method]" prefix unless AppFlags.plainLogs is set. isDebuggable separately
 * reads the debuggable flag from the app's own ApplicationInfo.
 */
package com.dortevia.autoclicker.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/*
 * All calls to Log are centralized here and only go through when logging is enabled.
 */
@SuppressWarnings("unused")
public class DevLog {

    public static final void logError(String msg) {
        if (AppFlags.loggingEnabled) {
            Log.e("DEVRO", buildMessage(msg));
        }
    }

    /**
     * Returns false when the package manager cannot find this app's own package.
     */
    public static boolean isDebuggable(Context context) {
        final PackageManager pm = context.getPackageManager();
        try {
            final ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public static final void logInfo(String msg) {
        if (AppFlags.loggingEnabled) {
            Log.i("DEVRO", buildMessage(msg));
        }
    }

    public static final void logDebug(String msg) {
        if (AppFlags.loggingEnabled) {
            Log.d("DEVRO", buildMessage(msg));
        }
    }

    public static final void logVerbose(String msg) {
        if (AppFlags.loggingEnabled) {
            Log.v("DEVRO", buildMessage(msg));
        }
    }

    /**
     * Picks stack frame index 4, so which file and method get named depends on how deep the call
     * is. Calling buildMessage by another route or wrapping the log methods shifts the frame.
     */
    private static String buildMessage(String msg) {

        if (AppFlags.plainLogs) {
            return msg;
        }

		// Obtain stack trace
		StackTraceElement currentStack =
			Thread.currentThread().getStackTrace()[4];

		// Extract the calling class name
		String callingClass = currentStack.getFileName().replace(".java", "");

		// Extract the calling method name
		String callingMethod = currentStack.getMethodName();
		// For a frame in Foo.java, method bar, the prefix is "[Foo::bar]", joined to msg with no
		// space between.
		String caller = "[" + callingClass + "::" + callingMethod + "]";

        return caller + msg;
    }

}
