/*
 * Holds one organisation parsed from JSON, with unknown keys ignored. OrgSearchPresenter receives
 * these as a List<Org> and passes them to showOrgs, and the fields are stored as given with no
 * checks between them.
 */
package com.veldavio.campus.android.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 功能描述：组织
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Org implements Serializable {
    /**
     * orgId is an int, so it reads as 0 when the key is missing.
     */
    private int orgId;
    private String orgName;
    private String orgIcon;
    private String orgType;
    private String desc;
    private String announcement;
    /**
     * createTime is kept as a String, so no date parsing or time zone handling happens here.
     */
    private String createTime;
    private String hxGroupId;
    /**
     * joinStatus is a free String rather than an enum, so any value the server sends is accepted.
     */
    private String joinStatus;
    /**
     * memberCount is not derived from any member list, and it holds whatever count was set.
     */
    private int memberCount;
    /**
     * Jackson uses isHasWatchword to map this field to the property hasWatchword.
     */
    private boolean hasWatchword;

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgIcon() {
        return orgIcon;
    }

    public void setOrgIcon(String orgIcon) {
        this.orgIcon = orgIcon;
    }

    public String getOrgType() {
        return orgType;
    }

    public void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getHxGroupId() {
        return hxGroupId;
    }

    public void setHxGroupId(String hxGroupId) {
        this.hxGroupId = hxGroupId;
    }

    public String getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean isHasWatchword() {
        return hasWatchword;
    }

    public void setHasWatchword(boolean hasWatchword) {
        this.hasWatchword = hasWatchword;
    }
}
