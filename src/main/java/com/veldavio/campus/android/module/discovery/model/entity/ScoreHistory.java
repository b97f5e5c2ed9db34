/*
 * Jackson bean for one day's row in the points history; unknown fields are ignored and absent
 * values keep their defaults (0 or null).
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 某一天的积分记录：日期（yyyy-MM-dd）、活跃次数和当天所得积分
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScoreHistory {

    /**
     * Kept as text; nothing here parses it.
     */
    private String date;

    private int times;

    private int total;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
