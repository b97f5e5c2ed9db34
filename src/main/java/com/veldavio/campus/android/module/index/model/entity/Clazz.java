/*
 * This is the leaf of the Department, Major, Clazz tree: Major.classList holds these, each with a
 * plain String name and code.
 */
package com.veldavio.campus.android.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 功能描述：班级
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Clazz implements Serializable {
    private String className;
    /**
     * classCode is a String, so it is held as text and never parsed.
     */
    private String classCode;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }
}
