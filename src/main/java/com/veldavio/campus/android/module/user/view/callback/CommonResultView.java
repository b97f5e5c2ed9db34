/*
 * View callback that receives one CommonResult and inherits its toast methods from ToastView.
 */
package com.veldavio.campus.android.module.user.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

/**
 * 修改密码结果 (SettingsPresenter)
 */
public interface CommonResultView extends ToastView {
    void showCommonResult(CommonResult result);
}
