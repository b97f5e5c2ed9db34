/*
 * Holds one activity type as an integer id and a display name; Jackson's ignoreUnknown setting
 * lets it be read from JSON objects that carry extra fields.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 活动类型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActType {

    private int actTypeId;

    private String typeName;

    public int getActTypeId() {
        return actTypeId;
    }

    public void setActTypeId(int actTypeId) {
        this.actTypeId = actTypeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
