/*
 * Enables auto-measure in the constructor, so a RecyclerView using this manager can size itself to
 * its items when set to wrap_content.
 */
package com.veldavio.campus.android.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 嵌在 ScrollView 中按内容高度测量的 LinearLayoutManager (auto-measure)
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}
