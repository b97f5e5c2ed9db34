/*
 * Jackson-bound, serializable holder for one day's courses: the course list plus the date and
 * weekday strings exactly as the server sends them. Unknown JSON keys are ignored rather than
 * failing the parse.
 */
package com.veldavio.campus.android.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：当天课程
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DayCourse implements Serializable {
    /**
     * Stays null when the reply has no classList key, so readers should check it before iterating.
     */
    private List<Course> classList;
    private String curDate;
    private String weekday;

    public List<Course> getClassList() {
        return classList;
    }

    public void setClassList(List<Course> classList) {
        this.classList = classList;
    }

    public String getCurDate() {
        return curDate;
    }

    public void setCurDate(String curDate) {
        this.curDate = curDate;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }
}
