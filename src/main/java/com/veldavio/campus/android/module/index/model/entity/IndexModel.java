/*
 * Home-screen payload that Jackson fills from one server reply. It holds the chat room list, the
 * day's courses as a DayCourse, the organization list and a single Inform notice. Unknown keys are
 * skipped, and any section whose key is absent stays null, so each getter's result should be
 * checked before use.
 */
package com.veldavio.campus.android.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.campus.android.module.me.model.entity.Inform;

import java.util.List;

/**
 * 功能描述：首页实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndexModel {

    private List<ChatRoom> chatroom;
    private DayCourse course;
    private List<Org> organization;
    private Inform notice;

    public List<ChatRoom> getChatroom() {
        return chatroom;
    }

    public void setChatroom(List<ChatRoom> chatroom) {
        this.chatroom = chatroom;
    }

    public DayCourse getCourse() {
        return course;
    }

    public void setCourse(DayCourse course) {
        this.course = course;
    }

    public Inform getNotice() {
        return notice;
    }

    public void setNotice(Inform notice) {
        this.notice = notice;
    }

    public List<Org> getOrganization() {
        return organization;
    }

    public void setOrganization(List<Org> organization) {
        this.organization = organization;
    }

    @Override
    public String toString() {
        // Relies on the nested types' own toString; the lists print their elements in order, which
        // makes the whole payload readable in a log line.
        return "IndexModel{" +
                "chatroom=" + chatroom +
                ", course=" + course +
                ", organization=" + organization +
                ", notice=" + notice +
                '}';
    }
}
