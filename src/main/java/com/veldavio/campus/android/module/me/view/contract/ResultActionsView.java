package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

/**
 * Description :  show the actions result
 */
public interface ResultActionsView extends ToastView {

    /**
     * show first result
     */
    void showFirstResult(CommonResult data);

    /**
     * show second result
     */
    void showSecondResult(CommonResult data);

    /**
     * show third result
     */
    void showThirdResult(CommonResult data);
}
