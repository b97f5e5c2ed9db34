/*
 * Callback contract that reports a validation CommonResult and, separately, a UserProfile to the
 * screen, which also shows toasts through ToastView.
 */
package com.veldavio.campus.android.module.user.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;

/**
 * 身份验证结果及用户资料 (VerifyPresenter)
 */
public interface UserProfileResultView extends ToastView {
    void showValidateResult(CommonResult result);

    void showUserProfile(UserProfile userProfile);
}
