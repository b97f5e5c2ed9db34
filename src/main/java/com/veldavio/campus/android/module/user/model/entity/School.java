/*
 * Jackson-mapped campus list entry holding only the campus name. Other JSON properties are
 * ignored.
 */
package com.veldavio.campus.android.module.user.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 学校 (common/campus 列表项)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class School {
    private String campus;

    public String getCampus() {
        return campus;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }
}
