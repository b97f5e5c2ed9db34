/*
 * Same shape as ResultNotifyView: one CommonResult callback plus the inherited ToastView methods.
 */
package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

public interface ResultView extends ToastView {

    void showResult(CommonResult result);
}
