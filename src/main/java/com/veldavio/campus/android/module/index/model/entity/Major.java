/*
 * This is the middle level of the tree: Department.majorList holds these, and each one lists its
 * Clazz entries.
 */
package com.veldavio.campus.android.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：专业
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Major implements Serializable {
    private String majorName;
    /**
     * classList is kept by reference from setClassList, so later changes to the passed list show
     * through getClassList.
     */
    private List<Clazz> classList;

    public String getMajorName() {
        return majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public List<Clazz> getClassList() {
        return classList;
    }

    public void setClassList(List<Clazz> classList) {
        this.classList = classList;
    }
}
