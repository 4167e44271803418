/*
 * Looks up Android system services through the application context and checks whether a service
 * with a given class name is running.
 */
package com.bramerel.positioning.positioning;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemServiceUtils {
  /**
   * Returns null for a null context or when the lookup throws anything.
   */
  public static Object getSystemService(Context context, String service) {
    if (context == null) {
      return null;
    } else {
      Object obj = null;

      try {
        obj = context.getApplicationContext().getSystemService(service);
      } catch (Throwable e) {
        String message = "getSystemService: Get " + service + " service error";
      }

      return obj;
    }
  }

  public static boolean isServiceRunning(Context context, String serviceName) {
    ActivityManager manager = (ActivityManager) getSystemService(context, "activity");
    // Integer.MAX_VALUE asks for as many running services as the system will list. Matching is by
    // exact class name.
    List<ActivityManager.RunningServiceInfo> serviceList = manager
        .getRunningServices(2147483647);

    for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
      if (runningServiceInfo.service.getClassName().equals(serviceName)) {
        return true;
      }
    }

    return false;
  }
}
