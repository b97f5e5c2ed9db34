/*
 * This is the top of the Department, Major, Clazz tree parsed from JSON: majorList holds Major
 * entries, and each of those has its own classList.
 */
package com.veldavio.campus.android.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：院系
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Department implements Serializable {
    private String dptName;
    /**
     * majorList is null when the key is absent, and the setter stores the passed list reference
     * without copying it.
     */
    private List<Major> majorList;

    public String getDptName() {
        return dptName;
    }

    public void setDptName(String dptName) {
        this.dptName = dptName;
    }

    public List<Major> getMajorList() {
        return majorList;
    }

    public void setMajorList(List<Major> majorList) {
        this.majorList = majorList;
    }
}
