/*
 * Single callback for an activity action: its CommonResult arrives through showResult, with toasts
 * inherited from ToastView.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

public interface ActivityActionView extends ToastView {

    void showResult(CommonResult result);
}
