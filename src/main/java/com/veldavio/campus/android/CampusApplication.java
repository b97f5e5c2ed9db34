/*
 * Sets up process-wide state at startup. onCreate publishes the instance through a static getter,
 * fills the static image and temp directory paths and the screen width, and re-sends each system
 * connectivity broadcast as the app's own NETWORK_CHANGED_ACTION. The statics are valid only after
 * onCreate has run. getNetworkType and isDebugMode ask the system on every call, and ImageLoader
 * clears Glide's memory cache.
 */
package com.veldavio.campus.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;
import com.veldavio.campus.android.base.constant.AppConstants;
import com.veldavio.campus.android.util.PreferenceUtil;

import java.io.File;

/**
 * 全局Application: 单例、目录、屏幕宽度与网络状态
 */
public class CampusApplication extends Application {

    /**
     * Set in onCreate and null before then; the Fragment overload of ImageLoader.release reads it.
     */
    private static CampusApplication instance;

    // 图片目录与临时文件目录, onCreate 中填写; WelcomeActivity 负责创建
    public static String imagesDir;
    public static String cacheDir;

    // 屏幕宽度(px)
    public static float screenWidth;

    private ImageLoader imageLoader = new ImageLoader();

    public static CampusApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so every later step and every getInstance caller sees this object.
        instance = this;
        PreferenceUtil.getInstance();

        // getExternalCacheDir can return null when external storage is unavailable, so the
        // internal cache directory is the fallback. Only path strings are built here; no directory
        // is created.
        File base = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        imagesDir = base.getAbsolutePath() + File.separator + "images";
        cacheDir = base.getAbsolutePath() + File.separator + "temp";

        // Read once at startup, so the value keeps the orientation the device had at that moment.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // 网络变化时通知当前界面 (BaseActivity 监听 "networkChanged")
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sendBroadcast(new Intent(AppConstants.NETWORK_CHANGED_ACTION));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 当前网络类型: 0 表示无可用网络, 否则为 ConnectivityManager 的网络类型 + 1
     */
    public int getNetworkType() {
        // Example: mobile data (TYPE_MOBILE, 0) gives 1 and Wi-Fi (TYPE_WIFI, 1) gives 2. Shifting
        // by one keeps 0 free to mean "not connected".
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() + 1;
    }

    public boolean isDebugMode() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * 图片加载(Glide)的内存释放
     */
    public static class ImageLoader {

        public void release(Activity activity) {
            Glide.get(activity.getApplicationContext()).clearMemory();
        }

        public void release(Fragment fragment) {
            // The fragment is not used; this clears the same app-wide Glide cache as the Activity
            // overload, and Glide expects the call on the main thread.
            Glide.get(instance).clearMemory();
        }
    }
}
