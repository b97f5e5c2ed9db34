/*
 * Holds another user's profile together with the organisations they belong to. It has no
 * ignoreUnknown annotation, so extra JSON properties are handled according to the mapper's
 * settings.
 */
package com.veldavio.campus.android.module.user.model.entity;

import com.veldavio.campus.android.module.index.model.entity.Org;

import java.util.List;

/**
 * 其他用户的资料及其所在组织 (account/data)
 */
public class OtherUserModel {
    private UserProfile userProfile;
    private List<Org> orgList;

    public OtherUserModel() {
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public List<Org> getOrgList() {
        return orgList;
    }

    public void setOrgList(List<Org> orgList) {
        this.orgList = orgList;
    }
}
