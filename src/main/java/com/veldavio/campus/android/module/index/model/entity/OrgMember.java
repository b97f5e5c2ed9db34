/*
 * Holds one member of an organisation, with the id, nickname and avatar parsed from JSON and
 * unknown keys skipped.
 */
package com.veldavio.campus.android.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 功能描述：组织成员
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgMember implements Serializable {
    /**
     * memberId is an int that defaults to 0, which is the value a missing key leaves.
     */
    private int memberId;
    private String nickname;
    private String avatar;

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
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
}
