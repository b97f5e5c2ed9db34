/*
 * Jackson bean for one tip-off post and its review state. Unknown fields are ignored and absent
 * fields keep their defaults. Being Serializable, it can be put in Intent extras.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 爆料；adoptStatus 为 WAIT / ADOPT / REJECT，picture 为以 ; 分隔的图片地址
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Gossip implements Serializable {
    private int feedbackId;
    private String content;
    /**
     * All image addresses share this one string, so a post with three images holds one value with
     * two separators.
     */
    private String picture;
    private String avatar;
    private String nickname;
    private String phoneNumber;
    /**
     * Kept as the server's text and not parsed here.
     */
    private String createTime;
    /**
     * Stays null when the server omits it, which matches none of the three listed states.
     */
    private String adoptStatus;
    /**
     * The review's reason text; null when absent.
     */
    private String adoptReason;

    public int getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(int feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAdoptStatus() {
        return adoptStatus;
    }

    public void setAdoptStatus(String adoptStatus) {
        this.adoptStatus = adoptStatus;
    }

    public String getAdoptReason() {
        return adoptReason;
    }

    public void setAdoptReason(String adoptReason) {
        this.adoptReason = adoptReason;
    }
}
