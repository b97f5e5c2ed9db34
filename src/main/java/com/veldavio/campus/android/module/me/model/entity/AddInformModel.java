/*
 * Plain Jackson-mapped holder for one organisation's name, icon and two user lists. Unknown JSON
 * properties are skipped, and because it is Serializable it can be put in an Intent or Bundle.
 */
package com.veldavio.campus.android.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.campus.android.base.entity.User;

import java.io.Serializable;
import java.util.List;

/**
 * One organisation the user may send notices for, with its possible receivers (members) and
 * reviewers (checkers).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddInformModel implements Serializable {

    private String orgName;

    private String orgIcon;

    /**
     * Both list setters store the reference as given and the getters return it, so callers share
     * one list instance. A list is null when the JSON omits it.
     */
    private List<User> members;

    private List<User> checkers;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgIcon() {
        return orgIcon;
    }

    public void setOrgIcon(String orgIcon) {
        this.orgIcon = orgIcon;
    }

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    public List<User> getCheckers() {
        return checkers;
    }

    public void setCheckers(List<User> checkers) {
        this.checkers = checkers;
    }
}
