/*
 * Receives a day's courses through showDayCourses and the CommonResult of a later action through
 * showResult, alongside the inherited ToastView methods.
 */
package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;

import java.util.List;

public interface DayCourseView extends ToastView {

    void showDayCourses(List<DayCourse> dayCourses);

    void showResult(CommonResult commonResult);
}
