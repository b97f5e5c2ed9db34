/*
 * Jackson bean for a student-created event with its schedule, place, sign-up limits, pictures, the
 * current user's join state and a read flag. Unknown fields are ignored; absent ints stay 0,
 * booleans false and strings null. Being Serializable, it can go into Intent extras.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 个人活动；picture 为以 ; 分隔的图片地址，joinStatus 为 NOTIN / APPLYED / MEMBER / CREATOR
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StudentEvent implements Serializable {
    private int actId;
    private String title;
    /**
     * A single address, separate from the ";"-joined picture list below.
     */
    private String icon;
    private String creator;
    /**
     * applyCount and limit arrive separately and nothing here compares them, so a count above the
     * limit is stored as sent.
     */
    private int applyCount;
    private String applyDeadline;
    private String startTime;
    private String endTime;
    private String place;
    /**
     * sex and budgetType are strings from the server, and their values are not checked here.
     */
    private String sex;
    private String budgetType;
    private int limit;
    private String description;
    private String picture;
    /**
     * Null when absent, which is none of the four listed states; compared with SchoolEvent,
     * CREATOR is the added state.
     */
    private String joinStatus;
    /**
     * Server-sent count; on the client copy only setCommentCount changes it.
     */
    private int commentCount;
    private String hxGroupId;
    /**
     * false both when the event is unread and when the server omits the field.
     */
    private boolean readStatus;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public String getApplyDeadline() {
        return applyDeadline;
    }

    public void setApplyDeadline(String applyDeadline) {
        this.applyDeadline = applyDeadline;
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

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBudgetType() {
        return budgetType;
    }

    public void setBudgetType(String budgetType) {
        this.budgetType = budgetType;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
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

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }
}
