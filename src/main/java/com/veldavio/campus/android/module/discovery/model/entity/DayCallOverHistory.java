/*
 * Groups the roll call summaries of one day under that day's date string;
 * CallOverHistoryView.showHistories takes a list of these.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import java.util.List;

/**
 * 某天点名历史列表
 * 用于展示课程点名历史记录的列表
 */

public class DayCallOverHistory {

    /**
     * Kept in the order given; the class neither sorts nor filters entries.
     */
    private List<CallOverHistory> classList;

    private String curDate;

    public List<CallOverHistory> getClassList() {
        return classList;
    }

    public void setClassList(List<CallOverHistory> classList) {
        this.classList = classList;
    }

    public String getCurDate() {
        return curDate;
    }

    public void setCurDate(String curDate) {
        this.curDate = curDate;
    }
}
