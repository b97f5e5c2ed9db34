package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverModel;

public interface StartCallOverView extends ToastView {

    /**
     * Gets the result of a roll call action. showCallOver delivers the roll call with its
     * students.
     */
    void showSubmitResult(CommonResult result);

    void showCallOver(CallOverModel callOverModel);
}
