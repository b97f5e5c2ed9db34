/*
 * Callback contract a screen implements to receive a list of School entries and to show toasts
 * through ToastView.
 */
package com.veldavio.campus.android.module.user.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.user.model.entity.School;

import java.util.List;

/**
 * 学校列表 (SchoolListPresenter)
 */
public interface SchoolListView extends ToastView {
    void showSchoolList(List<School> schools);
}
