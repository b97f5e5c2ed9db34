/*
 * Callback contract combining a bare success signal, a failure text and a UserProfile delivery,
 * plus inherited toast output.
 */
package com.veldavio.campus.android.module.user.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;

/**
 * 登录及获取用户资料 (ProfileUpdatePresenter)
 */
public interface UserProfileEditView extends ToastView {
    void onLoginSuccess();

    void showFailureMessage(String message);

    void showUserProfile(UserProfile userProfile);
}
