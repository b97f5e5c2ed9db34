/*
 * One student's entry in a roll call: name, student number, a presence status string and counts of
 * present, leave and total. Jackson skips unknown JSON fields when reading it.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 某次点名中的学生
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class CallOverMember {

    /**
     * The counts sit beside the status; the class does not derive either from the other.
     */
    private int leaveNum;

    private String name;

    private int presentNum;

    private String studentNo;

    private int totalNum;

    /**
     * Stored as a free string with no check of allowed values; whatever fills it decides them.
     */
    private String presentStatus;

    public int getLeaveNum() {
        return leaveNum;
    }

    public void setLeaveNum(int leaveNum) {
        this.leaveNum = leaveNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPresentNum() {
        return presentNum;
    }

    public void setPresentNum(int presentNum) {
        this.presentNum = presentNum;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public String getPresentStatus() {
        return presentStatus;
    }

    public void setPresentStatus(String presentStatus) {
        this.presentStatus = presentStatus;
    }
}
