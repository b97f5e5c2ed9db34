package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

/**
 * Description :  show the actions result
 */
public interface ResultActionsView extends ToastView {

    /**
     * show the verify result
     */
    void showVerifyResult(CommonResult data);

    /**
     * show the reply result
     */
    void showReplyResult(CommonResult data);

    /**
     * show the read result
     */
    void showReadResult(CommonResult data);
}
