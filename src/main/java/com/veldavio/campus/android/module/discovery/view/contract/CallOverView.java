/*
 * Receives the courses, as index-module Course values, from which a roll call can be chosen;
 * messages come from ToastView.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.index.model.entity.Course;

import java.util.List;

public interface CallOverView extends ToastView {

    void showCourses(List<Course> courses);
}
