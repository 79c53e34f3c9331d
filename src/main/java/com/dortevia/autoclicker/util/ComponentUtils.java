/*
 * Helpers that add a fragment to a container view and check whether a given service class is among
 * the running services ActivityManager reports.
 */
package com.dortevia.autoclicker.util;

import android.app.ActivityManager;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.base.Preconditions;

import java.util.Objects;

public class ComponentUtils {

  /**
      * The {@code fragment} is added to the container view with id {@code frameId}. The operation is
      * performed by the {@code fragmentManager}.
      */
     public static void addFragment(FragmentManager fragmentManager,
                                    Fragment fragment, int frameId) {
         Preconditions.checkNotNull(fragmentManager);
         Preconditions.checkNotNull(fragment);
        // commit() schedules the transaction rather than running it at once, so the fragment may
        // not be attached yet when the log line below is written.
        final FragmentTransaction transaction =  fragmentManager.beginTransaction();
         transaction.add(frameId, fragment);
         transaction.commit();
         DevLog.logDebug("addFragment done");
     }

     /**
      * Passes Integer.MAX_VALUE as the limit so the list is not cut short, and compares full class
      * names. Returns true at the first match, and false when nothing matches or the list is
      * empty.
      */
     public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
         DevLog.logDebug("Looking for service : " + serviceClass.getName());
         ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
         for (ActivityManager.RunningServiceInfo service : Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE)) {
             DevLog.logDebug(">> " + service.service.getClassName());
             if (serviceClass.getName().equals(service.service.getClassName())) {
                 DevLog.logDebug(">>>> found!!!!!");
                 return true;
             }
         }
         return false;
     }

}
