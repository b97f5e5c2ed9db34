// Stand-in for Umeng analytics' MobclickAgent (no registry serves the Umeng SDK): page statistics that record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
