/*
 * Adds only showResult to ToastView, so success and failure of a submit both arrive as one
 * CommonResult.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

/**
 * 提交活动请求到结果的回调
 */
public interface ActivitySubmitView extends ToastView {

    void showResult(CommonResult result);
}
