/*
 * Extends DayCourseListView, adding a callback that receives a list of Teacher entries.
 */
package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.module.index.model.entity.Teacher;

import java.util.List;

public interface TeacherView extends DayCourseListView {

    void showTeachers(List<Teacher> teachers);
}
