/*
 * Receives the students of a roll call as CallOverMember entries, each with name, number, status
 * and counts.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverMember;

import java.util.List;

public interface CallOverMemberView extends ToastView {

    void showMembers(List<CallOverMember> members);
}
