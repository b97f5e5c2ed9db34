// Stand-in for Umeng share's UMShareAPI (no registry serves the Umeng SDK). No platform app is started by the
// ShareAction stand-in, so there is no platform result to pass on.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
