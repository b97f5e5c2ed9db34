/*
 * Jackson bean for update information: the market apps to offer, whether the update is mandatory,
 * and its change notes. Unknown fields are ignored.
 */
package com.veldavio.campus.android.base.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 版本更新信息; market 为以 ";" 分隔的应用市场包名
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionInfo {

    private String market;
    /**
     * false when the server omits the field.
     */
    private boolean forceUpdate;
    private String updateLog;

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }
}
