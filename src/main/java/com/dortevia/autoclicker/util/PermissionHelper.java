/*
 * Checks whether this app's accessibility service is enabled and whether a set of runtime
 * permissions has been granted. When some are missing and dryRun is false, it asks MainActivity to
 * request them.
 */
package com.dortevia.autoclicker.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityManager;

import com.dortevia.autoclicker.main.MainActivity;

import java.util.List;

public class PermissionHelper {


    public static boolean isAccessibilityServiceEnabled(Context context) {
        final AccessibilityManager manager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only services enabled with generic feedback are listed; any of them whose package equals
        // this app's package counts as a match, without checking which service class it is.
        List<AccessibilityServiceInfo> list = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
        for (AccessibilityServiceInfo info : list) {
            DevLog.logDebug(" list : " + info.getResolveInfo().serviceInfo.packageName);
            if (info.getResolveInfo().serviceInfo.packageName.equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    private static boolean hasAllPermissions (Context context, String[] permissions) {
        for (final String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when every permission is already granted. Otherwise it returns false and,
     * unless dryRun is set, starts a request with request code 1, whose result arrives later
     * through the activity's callback rather than through this return value.
     */
    public static boolean requestPermissions(Context context, String[] permissions, boolean dryRun) {
        if (!hasAllPermissions(context, permissions)) {
            // The cast requires context to be a MainActivity whenever dryRun is false.
            if (!dryRun) {
                ((MainActivity) context).requestPermissions(permissions, 1);
            }
            DevLog.logVerbose("Permission is revoked");
            return false;
        } else {
            DevLog.logVerbose("Permission is granted");
            return true;
        }
    }
}
