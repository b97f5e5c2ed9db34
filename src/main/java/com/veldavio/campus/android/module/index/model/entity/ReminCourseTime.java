/*
 * Pairs a time String with a minutes int. No code keeps the two in step, and the class has neither
 * Jackson nor Serializable support.
 */
package com.veldavio.campus.android.module.index.model.entity;

/**
 * 功能描述：课程提醒时间选项
 */
public class ReminCourseTime {
    private String time;
    private int minutes;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
