/*
 * Jackson bean for one school-run event: its times, sign-up deadline, link, the current user's
 * join state, comment count, group id and allowVote flag. Unknown fields are ignored and absent
 * ones keep their defaults. Being Serializable, it can go into Intent extras.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 学校活动；joinStatus 为 NOTIN / APPLYED / MEMBER
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SchoolEvent implements Serializable {
    private int actId;
    private String title;
    private String picture;
    /**
     * startTime, endTime and applyDeadline are kept as server text, and no order between them is
     * checked here.
     */
    private String startTime;
    private String endTime;
    private String applyDeadline;
    private String link;
    /**
     * Null when the server omits it, which is none of the three listed states.
     */
    private String joinStatus;
    private int commentCount;
    private String hxGroupId;
    /**
     * false when the server omits the field.
     */
    private boolean allowVote;

    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getApplyDeadline() {
        return applyDeadline;
    }

    public void setApplyDeadline(String applyDeadline) {
        this.applyDeadline = applyDeadline;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getHxGroupId() {
        return hxGroupId;
    }

    public void setHxGroupId(String hxGroupId) {
        this.hxGroupId = hxGroupId;
    }

    public boolean isAllowVote() {
        return allowVote;
    }

    public void setAllowVote(boolean allowVote) {
        this.allowVote = allowVote;
    }
}
