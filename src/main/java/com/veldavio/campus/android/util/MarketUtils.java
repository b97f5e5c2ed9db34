/*
 * Filters a list of candidate package names down to the installed ones, returning each with its
 * label, icon and package name.
 */
package com.veldavio.campus.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.veldavio.campus.android.base.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用市场查询
 */
public class MarketUtils {

    /**
     * 返回 packages 中已安装的应用 (packages 为 null 时返回空列表)
     */
    public static List<AppInfo> getInstalledMarkets(Context context, String[] packages) {
        // The result keeps input order, and duplicates in packages produce duplicate entries.
        List<AppInfo> markets = new ArrayList<AppInfo>();
        if (packages == null) {
            return markets;
        }
        PackageManager pm = context.getPackageManager();
        for (String packageName : packages) {
            // Null or empty entries are skipped without a lookup.
            if (StringUtils.isEmpty(packageName)) {
                continue;
            }
            try {
                // Names are trimmed before lookup; the stored package name comes from the returned
                // info, not the raw input.
                ApplicationInfo info = pm.getApplicationInfo(packageName.trim(), 0);
                AppInfo app = new AppInfo();
                app.setAppName(String.valueOf(pm.getApplicationLabel(info)));
                app.setAppIcon(pm.getApplicationIcon(info));
                app.setPackageName(info.packageName);
                markets.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        return markets;
    }
}
