/*
 * Sets the status bar color and dark-icon mode on an activity's window, guarded by API level, and
 * can darken a color before applying it.
 */
package com.veldavio.campus.android.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色与亮色模式
 */
public class StatusBarUtil {

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 状态栏使用深色文字 (API 23+)
     */
    public static void setLightStatusBarMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR keeps the existing system UI flags and only adds the light flag.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status must be cleared and bar-background drawing enabled, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * alpha (0-255) 为叠加的黑色遮罩程度, 0 即原色
     */
    public static void setStatusBarColor(Activity activity, int color, float alpha) {
        // Each channel is scaled by 1 - alpha/255 and rounded: alpha 51 gives 0.8, so a red of 255
        // becomes 204. The result is always fully opaque.
        float a = 1 - alpha / 255f;
        int red = (int) (((color >> 16) & 0xff) * a + 0.5);
        int green = (int) (((color >> 8) & 0xff) * a + 0.5);
        int blue = (int) ((color & 0xff) * a + 0.5);
        setStatusBarColor(activity, 0xff << 24 | red << 16 | green << 8 | blue);
    }
}
