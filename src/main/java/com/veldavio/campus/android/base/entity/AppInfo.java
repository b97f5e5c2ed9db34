/*
 * Plain holder for an installed app's name, icon and package name, filled through setters.
 */
package com.veldavio.campus.android.base.entity;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用(市场)的名称、图标与包名
 */
public class AppInfo {

    private String appName;
    /**
     * Holds a live Drawable, so unlike the server entities this class is not Serializable.
     */
    private Drawable appIcon;
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
