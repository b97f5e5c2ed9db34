/*
 * Jackson-mapped record of one reply notification, filled through its setters during
 * deserialization and read through its getters. JSON properties without a matching field are
 * ignored.
 */
package com.veldavio.campus.android.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A reply to one of the user's comments: who replied and when, what was replied to (targetType
 * NEWS, ACTIVITY or other, with its title) and the user's own comment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReplyMsg {

    private String avatar;

    private String nickname;

    private String replyContent;

    /**
     * Kept as the raw server string; nothing here parses or validates it.
     */
    private String replyTime;

    /**
     * A free string rather than an enum, so this class accepts whatever value the server sends;
     * the kinds named in the class comment are not checked here.
     */
    private String targetType;

    /**
     * Title of the replied-to target, whose kind is given by targetType.
     */
    private String title;

    private String comment;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
