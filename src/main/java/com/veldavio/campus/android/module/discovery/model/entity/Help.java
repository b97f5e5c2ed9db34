/*
 * Jackson bean for one help question with its author and comment count. Unknown fields are
 * ignored, absent ints stay 0 and strings null. Being Serializable, it can be put in Intent
 * extras.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 帮帮问题；picture 为以 ; 分隔的图片地址
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Help implements Serializable {
    private int questionId;
    private String title;
    private String description;
    /**
     * Several image addresses share this one string; two images give one separator.
     */
    private String picture;
    private String avatar;
    private String nickname;
    /**
     * Kept as the server's text and not parsed here.
     */
    private String createTime;
    /**
     * Server-sent count; on the client copy only setCommentCount changes it.
     */
    private int commentCount;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
