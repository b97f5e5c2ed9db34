package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.index.model.entity.OrgMemberModel;

/**
 * Members of one organization. Join and quit outcomes have their own callbacks, separate from
 * showResult.
 */
public interface OrgMemberView extends ToastView {

    void showResult(CommonResult result);

    void showOrgMembers(OrgMemberModel org);

    void showJoinResult(CommonResult result);

    void showQuitResult(CommonResult result);
}
