/*
 * View callback that receives a list of DayCourse entries through showCourseList, plus the
 * inherited ToastView methods.
 */
package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;

import java.util.List;

public interface DayCourseListView extends ToastView {
    void showCourseList(List<DayCourse> courses);
}
