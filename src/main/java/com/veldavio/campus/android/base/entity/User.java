/*
 * Jackson bean for a short user record. Unknown server fields are ignored and absent ones keep
 * their defaults: accountId 0 and null strings. Being Serializable, it can be passed in Intent
 * extras.
 */
package com.veldavio.campus.android.base.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 用户简要信息 (通知的发送人、审核人、接收人等)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {

    /**
     * 0 when the server omits the field.
     */
    private int accountId;
    private String nickname;
    private String avatar;
    // 回执: ATTEND / ABSENT / 空
    private String reply;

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

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
