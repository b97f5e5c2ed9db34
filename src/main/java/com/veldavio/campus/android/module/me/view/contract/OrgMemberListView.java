package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.index.model.entity.OrgMember;

import java.util.List;

/**
 * Description :  displays a list of data
 */
public interface OrgMemberListView extends ToastView {

    /**
     * displays a list of OrgMember
     * @param data
     */
    void showOrgMembers(List<OrgMember> data);
}
