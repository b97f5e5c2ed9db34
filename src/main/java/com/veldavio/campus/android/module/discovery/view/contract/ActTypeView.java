/*
 * View callbacks for activity types: showActTypes receives the loaded list and showResult a
 * CommonResult; toasts come from ToastView.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.discovery.model.entity.ActType;

import java.util.List;

public interface ActTypeView extends ToastView {

    void showResult(CommonResult result);

    void showActTypes(List<ActType> actTypes);
}
