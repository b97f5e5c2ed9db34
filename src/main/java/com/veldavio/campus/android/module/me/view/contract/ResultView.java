package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

/**
 * Description : show a result
 */
public interface ResultView extends ToastView {

    /**
     * show the result
     */
    void showResult(CommonResult data);
}
