/*
 * Holds two int colors, one for content and one for title, with plain getters and setters; both
 * are 0 until set.
 */
package com.veldavio.campus.android.base.entity;

public class SystemNotificationBean {
    private int mContentColor;
    private int mTitleColor;

    public int getmContentColor() {
        return mContentColor;
    }

    public void setmContentColor(int mContentColor) {
        this.mContentColor = mContentColor;
    }

    public int getmTitleColor() {
        return mTitleColor;
    }

    public void setmTitleColor(int mTitleColor) {
        this.mTitleColor = mTitleColor;
    }

}
