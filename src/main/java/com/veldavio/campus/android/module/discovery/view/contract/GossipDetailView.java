/*
 * Detail screen callback: any action's outcome arrives as a CommonResult through showResult alone.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;

public interface GossipDetailView extends ToastView {

    void showResult(CommonResult result);
}
