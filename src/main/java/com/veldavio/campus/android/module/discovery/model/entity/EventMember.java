/*
 * Jackson bean for one event member with no other logic; unknown fields are ignored and absent
 * ones keep their defaults.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 活动成员；memberId 为成员的账号ID
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventMember {
    /**
     * Unlike most entities here, this class is not Serializable, so it cannot go into Intent
     * extras as is.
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
