/*
 * Callback contract through which a screen receives one CommonResult from a check, besides
 * inherited toast output.
 */
package com.veldavio.campus.android.module.user.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

/**
 * 手机号是否已注册的校验结果 (ValidateCodePresenter)
 */
public interface ResultCallbackView extends ToastView {
    void showResult(CommonResult result);
}
