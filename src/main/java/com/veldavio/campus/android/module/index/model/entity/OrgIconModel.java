/*
 * Holds two OrgIcon lists, buyOrgIconList and ownOrgIconList, filled through plain setters. Unlike
 * OrgIcon it has no Jackson annotation and is not Serializable, and either list stays null until
 * it is set.
 */
package com.veldavio.campus.android.module.index.model.entity;

import java.util.List;

public class OrgIconModel {

    private List<OrgIcon> buyOrgIconList;
    private List<OrgIcon> ownOrgIconList;

    public List<OrgIcon> getBuyOrgIconList() {
        return buyOrgIconList;
    }

    public void setBuyOrgIconList(List<OrgIcon> buyOrgIconList) {
        this.buyOrgIconList = buyOrgIconList;
    }

    public List<OrgIcon> getOwnOrgIconList() {
        return ownOrgIconList;
    }

    public void setOwnOrgIconList(List<OrgIcon> ownOrgIconList) {
        this.ownOrgIconList = ownOrgIconList;
    }
}
