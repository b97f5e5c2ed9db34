/*
 * Pairs a title with a code, both Strings with no checks. Unlike the JSON entities here, it has no
 * Jackson annotation.
 */
package com.veldavio.campus.android.module.index.model.entity;

/**
 * 功能描述：课程搜索条件（院系/专业/班级）
 */
public class SearchCourse {
    private String title;
    private String code;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
