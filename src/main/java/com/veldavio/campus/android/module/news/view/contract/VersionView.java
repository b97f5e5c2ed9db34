/*
 * Contract for a version screen: the fetched VersionInfo and the outcome of a check arrive through
 * separate calls.
 */
package com.veldavio.campus.android.module.news.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.entity.VersionInfo;

public interface VersionView extends ToastView {
    void showVersion(VersionInfo version);
    void showCheckResult(CommonResult result);
}
