/*
 * Jackson-mapped pair of a news column's numeric id and its display name. Unknown JSON properties
 * are ignored.
 */
package com.veldavio.campus.android.module.news.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 新闻栏目
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsColumn {
    private int columnId;
    /**
     * The field is named column, so the JSON key is column.
     */
    private String column;

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }
}
