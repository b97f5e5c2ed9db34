/*
 * Jackson bean for today's check-in summary. Unknown fields are ignored, absent counts stay 0 and
 * an absent taskList stays null.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 今日打卡：任务总数、剩余未完成数和各项任务
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyTask {

    private int total;

    /**
     * Sent by the server; it is not computed from taskList here.
     */
    private int remain;

    private List<ScoreTask> taskList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public List<ScoreTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<ScoreTask> taskList) {
        this.taskList = taskList;
    }
}
