/*
 * Holds three OrgMember lists under the keys creater, members and waitCheck, each filled through
 * its own setter. It has no Jackson annotation, and each list stays null until its setter runs.
 */
package com.veldavio.campus.android.module.index.model.entity;

import java.util.List;

public class OrgMemberModel {
    private List<OrgMember> creater;
    private List<OrgMember> members;
    private List<OrgMember> waitCheck;

    public List<OrgMember> getCreater() {
        return creater;
    }

    public void setCreater(List<OrgMember> creater) {
        this.creater = creater;
    }

    public List<OrgMember> getMembers() {
        return members;
    }

    public void setMembers(List<OrgMember> members) {
        this.members = members;
    }

    public List<OrgMember> getWaitCheck() {
        return waitCheck;
    }

    public void setWaitCheck(List<OrgMember> waitCheck) {
        this.waitCheck = waitCheck;
    }
}
