// Stand-in for Umeng push's TagManager (no registry serves the Umeng SDK): the device's push tags. The app only
// resets them, so none are kept.
package com.umeng.message.tag;

import com.umeng.common.inter.ITagManager;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    /** Removes every tag of this device and reports the result at once. */
    public void reset(TCallBack callback) {
        callback.onMessage(true, new ITagManager.Result("ok"));
    }
}
