package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.discovery.model.entity.EventMemberModel;

public interface EventMemberView extends ToastView {

    /**
     * Delete results come through showDeleteResult, kept apart from the generic showResult.
     */
    void showResult(CommonResult result);

    void showMembers(EventMemberModel memberModel);

    void showDeleteResult(CommonResult result);
}
