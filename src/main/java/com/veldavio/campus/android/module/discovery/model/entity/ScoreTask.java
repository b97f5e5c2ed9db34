/*
 * Describes one score task as mission text, a scoreCost number and a finished flag, read from JSON
 * with unknown fields ignored.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScoreTask {

    /**
     * 任务
     */
    private String mission;

    /**
     * Plain int with no sign or range check here; finished stays false when the JSON leaves it
     * out.
     */
    private int scoreCost;

    private boolean finished;

    public String getMission() {
        return mission;
    }

    public void setMission(String mission) {
        this.mission = mission;
    }

    public int getScoreCost() {
        return scoreCost;
    }

    public void setScoreCost(int scoreCost) {
        this.scoreCost = scoreCost;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
