/*
 * Describes a chat room parsed from JSON, with Jackson ignoring unknown keys. Because it is
 * Serializable, it can also go through Java serialization.
 */
package com.veldavio.campus.android.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 功能描述：聊天室
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoom implements Serializable {
    /**
     * The id is kept as a String, so callers get its text exactly as it arrived, with no numeric
     * parsing.
     */
    private String chatroomId;
    private String chatroomName;
    private String chatroomIcon;
    private String description;
    /**
     * Jackson maps the isAnonymous getter to the property name anonymous, and an absent key leaves
     * it false.
     */
    private boolean anonymous;

    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public String getChatroomName() {
        return chatroomName;
    }

    public void setChatroomName(String chatroomName) {
        this.chatroomName = chatroomName;
    }

    public String getChatroomIcon() {
        return chatroomIcon;
    }

    public void setChatroomIcon(String chatroomIcon) {
        this.chatroomIcon = chatroomIcon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }
}
