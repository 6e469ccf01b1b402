package com.pelterio.dkadu.secretmessage.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * Asks the PackageManager whether the app with this package name is installed.
     */
    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            // The flag doesn't matter; only whether the lookup throws NameNotFoundException does.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
