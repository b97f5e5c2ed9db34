/*
 * Jackson-mapped comment that nests its replies as further Comment objects, so a thread forms a
 * tree of one type. Unknown JSON properties are ignored.
 */
package com.veldavio.campus.android.module.news.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 评论，replyList 为其下的回复
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
    private int commentId;
    private int accountId;
    private String nickname;
    private String avatar;
    private String comment;
    /**
     * Kept as the raw server string, not parsed here.
     */
    private String commentTime;
    /**
     * Holds the same type, so each reply may carry its own replyList. It stays null when the JSON
     * has none, so check it before iterating.
     */
    private List<Comment> replyList;

    /**
     * The no-argument constructor lets Jackson create the object before filling it through the
     * setters.
     */
    public Comment() {
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public List<Comment> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<Comment> replyList) {
        this.replyList = replyList;
    }
}
