/*
 * Summarises one roll call of one course on one day: course code and name, date, period, counts of
 * present, on-leave and total students, and the roll call id. DayCallOverHistory groups these
 * under a date, and CallOverModel pairs one with its students.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

/**
 * 某天一节课的点名历史，用于展示课程点名历史记录的列表
 */
public class CallOverHistory {

    private String courseCode;

    private String courseName;

    /**
     * Date and period are kept as strings exactly as received; nothing here parses or validates
     * them.
     */
    private String date;

    /**
     * No setter checks the counts against each other, so any relation between present, leave and
     * total comes only from the data that fills them.
     */
    private int leaveNum;

    private String period;

    private int presentNum;

    /**
     * Identifies this roll call among others; zero is the default when it is never set.
     */
    private int rollcallId;

    private int totalNum;

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getLeaveNum() {
        return leaveNum;
    }

    public void setLeaveNum(int leaveNum) {
        this.leaveNum = leaveNum;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public int getPresentNum() {
        return presentNum;
    }

    public void setPresentNum(int presentNum) {
        this.presentNum = presentNum;
    }

    public int getRollcallId() {
        return rollcallId;
    }

    public void setRollcallId(int rollcallId) {
        this.rollcallId = rollcallId;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
