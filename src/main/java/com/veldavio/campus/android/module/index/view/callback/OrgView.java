/*
 * Receives a list of Org entries and a list of OrgTag entries, each through its own callback, plus
 * the inherited ToastView methods.
 */
package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.model.entity.OrgTag;

import java.util.List;

public interface OrgView extends ToastView {
    void showOrgs(List<Org> orgs);

    void showOrgTags(List<OrgTag> orgTags);
}
