package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

/**
 * Description :  show the action result
 */
public interface ActionResultView extends ToastView {

    /**
     * show the action result
     *
     * @param data
     */
    void showActionResult(CommonResult data);
}
