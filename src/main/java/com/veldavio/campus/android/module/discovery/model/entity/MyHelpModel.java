/*
 * Carries two lists of Help items, askHelp and replyHelp, delivered together through
 * MyHelpView.showMyHelp; either list stays null until its setter runs.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import java.util.List;

public class MyHelpModel {

    private List<Help> askHelp;

    private List<Help> replyHelp;

    public List<Help> getAskHelp() {
        return askHelp;
    }

    public void setAskHelp(List<Help> askHelp) {
        this.askHelp = askHelp;
    }

    public List<Help> getReplyHelp() {
        return replyHelp;
    }

    public void setReplyHelp(List<Help> replyHelp) {
        this.replyHelp = replyHelp;
    }
}
