/*
 * Receives a list of DayCourse values from the index module for the all-courses screen; toasts
 * come from ToastView.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;

import java.util.List;

public interface AllCourseView extends ToastView {

    void showDayCourses(List<DayCourse> courses);
}
