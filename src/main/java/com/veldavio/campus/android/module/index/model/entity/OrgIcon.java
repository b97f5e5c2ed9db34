/*
 * Serializable, Jackson-bound record for one organization icon: its id, an image string, a charge
 * flag, a score cost and an ownership flag. Unknown JSON keys are ignored, and absent keys leave
 * the primitives at 0 or false.
 */
package com.veldavio.campus.android.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgIcon implements Serializable{

    /**
     * The id that OrgIconExchanger.exchangeIcon sends as iconId.
     */
    private int iconId;
    private String icon;
    private boolean chargeStatus;
    private int scoreCost;
    private boolean ownStatus;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The boolean getters use the is prefix, which Jackson maps to the chargeStatus and ownStatus
     * properties.
     */
    public boolean isChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(boolean chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public int getScoreCost() {
        return scoreCost;
    }

    public void setScoreCost(int scoreCost) {
        this.scoreCost = scoreCost;
    }



    public boolean isOwnStatus() {
        return ownStatus;
    }

    public void setOwnStatus(boolean ownStatus) {
        this.ownStatus = ownStatus;
    }
}
