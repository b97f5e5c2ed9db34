package com.veldavio.campus.android.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One system message: its text and when it was sent ("yyyy-MM-dd HH:mm:ss").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemMsg {

    private String content;

    private String date;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
