// Stand-in for Umeng push's IUmengCallback (no registry serves the Umeng SDK): result of enable/disable.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String code, String message);
}
