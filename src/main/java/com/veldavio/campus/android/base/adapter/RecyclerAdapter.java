/*
 * Base RecyclerView adapter over CommonViewHolder that declares only the click callback
 * CommonRecyclerAdapter invokes.
 */
package com.veldavio.campus.android.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 适配器基类: 列表数据与条目点击
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    public interface OnItemClickListener {
        /**
         * data is untyped, so listeners cast it; position can be -1 when the row has left the
         * adapter.
         */
        void onItemClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position);

        boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position);
    }
}
