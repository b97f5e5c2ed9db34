package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.discovery.model.entity.EventMemberModel;

public interface EventMemberView extends ToastView {

    /**
     * Join results come through showJoinResult, kept apart from the generic showResult.
     */
    void showResult(CommonResult result);

    void showMembers(EventMemberModel memberModel);

    void showJoinResult(CommonResult result);
}
