/*
 * Splits an event's people into three lists named waitCheck, creator and member, delivered
 * together through EventMemberView.showMembers; each list is null until its setter runs.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import java.util.List;

public class EventMemberModel {

    private List<EventMember> waitCheck;

    /**
     * A list despite the singular name; the class places no limit on its size.
     */
    private List<EventMember> creator;

    private List<EventMember> member;

    public List<EventMember> getWaitCheck() {
        return waitCheck;
    }

    public void setWaitCheck(List<EventMember> waitCheck) {
        this.waitCheck = waitCheck;
    }

    public List<EventMember> getCreator() {
        return creator;
    }

    public void setCreator(List<EventMember> creator) {
        this.creator = creator;
    }

    public List<EventMember> getMember() {
        return member;
    }

    public void setMember(List<EventMember> member) {
        this.member = member;
    }
}
