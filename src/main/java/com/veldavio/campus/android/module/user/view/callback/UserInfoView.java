/*
 * Callback contract for delivering a single UserProfile to a screen, with toast display inherited
 * from ToastView.
 */
package com.veldavio.campus.android.module.user.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;

/**
 * 当前用户资料 (ProfilePresenter)
 */
public interface UserInfoView extends ToastView {
    void showUserInfo(UserProfile userProfile);
}
