/*
 * Holds one vote option read from JSON, with Jackson skipping any keys it has no field for.
 * Setters fill the fields and getters read them back, and nothing checks or links the values.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 投票项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Vote {
    private int itemId;
    private String name;
    private String avatar;
    private String dptName;
    /**
     * count is an int with no bounds check, so a missing key leaves it at 0 and a negative value
     * is stored as given.
     */
    private int count;
    private boolean hasVote;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDptName() {
        return dptName;
    }

    public void setDptName(String dptName) {
        this.dptName = dptName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isHasVote() {
        return hasVote;
    }

    public void setHasVote(boolean hasVote) {
        this.hasVote = hasVote;
    }
}
