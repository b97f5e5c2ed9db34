/*
 * Carries one course entry parsed from JSON, with unknown keys skipped. Its times, room and
 * attendance figures are stored as given, and no field is derived from another.
 */
package com.veldavio.campus.android.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 功能描述：课程
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Course implements Serializable {
    /**
     * period, classTime and restTime are Strings, so this class does no time arithmetic and no
     * format check.
     */
    private String period;
    private String courseName;
    private String courseCode;
    private String teacherName;
    private String classTime;
    private String restTime;
    private String classroom;
    /**
     * Jackson reads remindStatus and hasAbsent through the isRemindStatus and isHasAbsent getters,
     * and both default to false when the key is absent.
     */
    private boolean remindStatus;
    /**
     * hasAbsent is stored on its own and is not computed from leaveTimes or presentTimes, so the
     * flag and the counts can disagree.
     */
    private boolean hasAbsent;
    /**
     * The three counts are separate ints with no check tying them together: presentTimes 10 and
     * leaveTimes 2 alongside totalTimes 5 are all kept as given.
     */
    private int leaveTimes;
    private int presentTimes;
    private int totalTimes;

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getClassTime() {
        return classTime;
    }

    public void setClassTime(String classTime) {
        this.classTime = classTime;
    }

    public String getRestTime() {
        return restTime;
    }

    public void setRestTime(String restTime) {
        this.restTime = restTime;
    }

    public String getClassroom() {
        return classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public boolean isRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(boolean remindStatus) {
        this.remindStatus = remindStatus;
    }

    public boolean isHasAbsent() {
        return hasAbsent;
    }

    public void setHasAbsent(boolean hasAbsent) {
        this.hasAbsent = hasAbsent;
    }

    public int getLeaveTimes() {
        return leaveTimes;
    }

    public void setLeaveTimes(int leaveTimes) {
        this.leaveTimes = leaveTimes;
    }

    public int getPresentTimes() {
        return presentTimes;
    }

    public void setPresentTimes(int presentTimes) {
        this.presentTimes = presentTimes;
    }

    public int getTotalTimes() {
        return totalTimes;
    }

    public void setTotalTimes(int totalTimes) {
        this.totalTimes = totalTimes;
    }
}
