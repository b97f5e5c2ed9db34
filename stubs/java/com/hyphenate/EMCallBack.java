// Stand-in for the Hyphenate chat SDK's EMCallBack (no registry serves the Hyphenate SDK): result of login/logout.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
