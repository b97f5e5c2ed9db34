/*
 * Reads the installed package's version name through the application singleton's PackageManager.
 */
package com.veldavio.campus.android.util;

import android.content.pm.PackageManager;

import com.veldavio.campus.android.CampusApplication;

/**
 * 应用版本信息
 */
public class AppVersionUtil {

    public static String getVersionName() {
        CampusApplication app = CampusApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
