/*
 * Extends DayCourseListView, so an implementer receives both a department list and a course list.
 */
package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.module.index.model.entity.Department;

import java.util.List;

public interface DepartmentView extends DayCourseListView {

    void showDepartments(List<Department> departments);
}
