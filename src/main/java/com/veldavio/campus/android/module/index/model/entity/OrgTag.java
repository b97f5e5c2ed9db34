/*
 * Pairs an int labelId with its label text, parsed from JSON with unknown keys ignored. It is
 * Serializable, so it can pass through Java serialization.
 */
package com.veldavio.campus.android.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 功能描述：组织标签
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgTag implements Serializable {
    private int labelId;
    private String label;

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
