/*
 * Holds a teacher's name and number as parsed from JSON, and TeacherPresenter.loadTeachers passes
 * a List<Teacher> to showTeachers.
 */
package com.veldavio.campus.android.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 功能描述：老师
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Teacher implements Serializable {
    private String name;
    /**
     * teacherNumber is a String, so its text is kept exactly as it arrived, including any leading
     * zeros.
     */
    private String teacherNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacherNumber() {
        return teacherNumber;
    }

    public void setTeacherNumber(String teacherNumber) {
        this.teacherNumber = teacherNumber;
    }
}
