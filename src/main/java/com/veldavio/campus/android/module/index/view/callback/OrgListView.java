/*
 * Receives a list of Org entries through showOrgs, plus the inherited ToastView methods for
 * feedback.
 */
package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.index.model.entity.Org;

import java.util.List;

public interface OrgListView extends ToastView {
    void showOrgs(List<Org> orgs);
}
