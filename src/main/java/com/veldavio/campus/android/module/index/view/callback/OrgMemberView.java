package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.index.model.entity.OrgMemberModel;

/**
 * Members of one organization. Quit and applicant-check outcomes have their own callbacks, separate
 * from showResult.
 */
public interface OrgMemberView extends ToastView {

    void showResult(CommonResult result);

    void showOrgMembers(OrgMemberModel orgMemberModel);

    void showQuitOrgResult(CommonResult result);

    void showMemberCheckResult(CommonResult result);
}
