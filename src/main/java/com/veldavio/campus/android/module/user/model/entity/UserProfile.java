/*
 * Jackson-mapped account profile with a nested Identity for the verified school identity.
 * MySchoolEventFragment reads it back from preferences with PreferenceUtil.getObject. It uses
 * identity.campusId to request school events and refuses when the profile or its identity is null.
 * Identity is Serializable as well, so the whole object graph can be serialized together.
 */
package com.veldavio.campus.android.module.user.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 用户资料 (account/profile, account/data 的 profile), 以 JSON 保存在偏好 "userProfile" 中
 * role: GUEST 为未验证身份的游客; identity: 已验证的学校身份 (accountNumber 为空表示未验证)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile implements Serializable {
    private int accountId;
    private String nickname;
    private String avatar;
    private String phoneNumber;
    private String hxChat;
    /**
     * A plain string; nothing in this class checks it against known roles such as GUEST.
     */
    private String role;
    /**
     * score and times are ints that read 0 when the JSON omits them.
     */
    private int score;
    private String scoreLevel;
    private int times;
    private String sex;
    private String address;
    private String contact;
    /**
     * These three booleans map through is-prefixed getters, so their JSON names are
     * bangbangRemind, newsgroup and noticeHandler. Any that are missing default to false.
     */
    private boolean bangbangRemind;
    private boolean newsgroup;
    private boolean noticeHandler;
    /**
     * Null when the JSON has no identity object. Code that reads campusId must check for null
     * first, as MySchoolEventFragment does.
     */
    private Identity identity;

    /**
     * Lets Jackson instantiate the profile before filling it through the setters.
     */
    public UserProfile() {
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getHxChat() {
        return hxChat;
    }

    public void setHxChat(String hxChat) {
        this.hxChat = hxChat;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getScoreLevel() {
        return scoreLevel;
    }

    public void setScoreLevel(String scoreLevel) {
        this.scoreLevel = scoreLevel;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public boolean isBangbangRemind() {
        return bangbangRemind;
    }

    public void setBangbangRemind(boolean bangbangRemind) {
        this.bangbangRemind = bangbangRemind;
    }

    public boolean isNewsgroup() {
        return newsgroup;
    }

    public void setNewsgroup(boolean newsgroup) {
        this.newsgroup = newsgroup;
    }

    public boolean isNoticeHandler() {
        return noticeHandler;
    }

    public void setNoticeHandler(boolean noticeHandler) {
        this.noticeHandler = noticeHandler;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    /**
     * 学校身份: 学校, 学校id, 姓名, 学号
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Identity implements Serializable {
        private String campus;
        /**
         * An int that reads 0 when absent. The -1 "not loaded" mark in MySchoolEventFragment is
         * that fragment's own field default and never comes from here.
         */
        private int campusId;
        private String name;
        /**
         * Stored as given. Deciding whether it is empty, and so whether the user is verified, is
         * left to callers.
         */
        private String accountNumber;

        public String getCampus() {
            return campus;
        }

        public void setCampus(String campus) {
            this.campus = campus;
        }

        public int getCampusId() {
            return campusId;
        }

        public void setCampusId(int campusId) {
            this.campusId = campusId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }
    }
}
