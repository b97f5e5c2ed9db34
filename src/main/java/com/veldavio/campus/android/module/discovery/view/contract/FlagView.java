/*
 * Adds only showResult to ToastView, so every outcome here arrives as one CommonResult.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

public interface FlagView extends ToastView {

    void showResult(CommonResult result);
}
