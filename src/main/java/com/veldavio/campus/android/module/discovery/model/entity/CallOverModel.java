/*
 * Pairs one roll call's summary with the students in it, the shape StartCallOverView.showCallOver
 * receives; both fields are null until set.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import java.util.List;

/**
 * 显示某次点名
 */

public class CallOverModel {

    private CallOverHistory callOverHistory;

    /**
     * Stored as passed, not copied, so later changes to the caller's list show through here.
     */
    private List<CallOverMember> callOverMemberList;

    public CallOverHistory getCallOverHistory() {
        return callOverHistory;
    }

    public void setCallOverHistory(CallOverHistory callOverHistory) {
        this.callOverHistory = callOverHistory;
    }

    public List<CallOverMember> getCallOverMemberList() {
        return callOverMemberList;
    }

    public void setCallOverMemberList(List<CallOverMember> callOverMemberList) {
        this.callOverMemberList = callOverMemberList;
    }
}
