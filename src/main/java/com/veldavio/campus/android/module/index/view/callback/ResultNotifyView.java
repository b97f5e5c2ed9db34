/*
 * Single-callback view that receives the CommonResult of an action, plus the inherited ToastView
 * methods.
 */
package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

public interface ResultNotifyView extends ToastView {

    void showResult(CommonResult result);
}
