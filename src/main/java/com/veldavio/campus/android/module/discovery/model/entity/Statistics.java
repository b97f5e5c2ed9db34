/*
 * Jackson bean for one class's attendance figures within a course. Unknown fields are ignored and
 * absent numbers stay 0. Being Serializable, it can be put in Intent extras.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 某门课程下一个班级的考勤统计（attendanceRate 为 0..1 的比例）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Statistics implements Serializable {

    private String classCode;

    private String className;

    /**
     * startWeek and endWeek are stored exactly as the server sends them.
     */
    private int startWeek;

    private int endWeek;

    private int teachingHour;

    /**
     * Example: 7 attended out of 8 is 0.875, which is 87.5%; the class stores the ratio itself,
     * without scaling or rounding.
     */
    private double attendanceRate;

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getStartWeek() {
        return startWeek;
    }

    public void setStartWeek(int startWeek) {
        this.startWeek = startWeek;
    }

    public int getEndWeek() {
        return endWeek;
    }

    public void setEndWeek(int endWeek) {
        this.endWeek = endWeek;
    }

    public int getTeachingHour() {
        return teachingHour;
    }

    public void setTeachingHour(int teachingHour) {
        this.teachingHour = teachingHour;
    }

    public double getAttendanceRate() {
        return attendanceRate;
    }

    public void setAttendanceRate(double attendanceRate) {
        this.attendanceRate = attendanceRate;
    }
}
