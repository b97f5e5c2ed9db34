/*
 * Callback contract with one method per account operation, each handing the screen that
 * operation's CommonResult; separate methods let the screen tell the replies apart.
 */
package com.veldavio.campus.android.module.user.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

/**
 * 验证码及账户操作结果 (LoginPresenter)
 */
public interface UserOperationView extends ToastView {
    void onValidateCodeResult(CommonResult result);

    void onRegisterResult(CommonResult result);

    void onResetPasswordResult(CommonResult result);

    void onChangePhoneResult(CommonResult result);
}
