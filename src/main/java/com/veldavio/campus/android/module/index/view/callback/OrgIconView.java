package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.index.model.entity.OrgIconModel;

/**
 * Delivers organization icons and, separately, the outcome of an organization application.
 */
public interface OrgIconView extends ToastView {

    void showResult(CommonResult result);

    void showOrgIcons(OrgIconModel model);
}
