package com.veldavio.campus.android.module.user.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

/**
 * 验证码及账户操作结果 (LoginPresenter)
 */
public interface UserOperationView extends ToastView {
    void onSaveResult(CommonResult result);

    void onDeleteResult(CommonResult result);

    void onUpdateResult(CommonResult result);

    void onFollowResult(CommonResult result);
}
