/*
 * Binds a list to a RecyclerView that uses one item layout. onCreateViewHolder inflates layoutId
 * into a CommonViewHolder. onBindViewHolder passes the item to the subclass's convert and attaches
 * click and long-click handlers that forward to the optional OnItemClickListener. The listener is
 * read at click time, so setting it after rows are bound still takes effect.
 */
package com.veldavio.campus.android.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一条目布局的 RecyclerView 适配器, 子类在 convert 中绑定数据
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerAdapter<T> {

    protected Context context;
    protected int layoutId;
    protected List<T> data;
    private OnItemClickListener onItemClickListener;

    public CommonRecyclerAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(CommonViewHolder holder, T item, int position);

    /**
     * 换用新的列表 (保留调用方的引用, 不复制)
     */
    public void replaceData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params without attaching it;
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CommonViewHolder holder, int position) {
        final T item = data.get(position);
        convert(holder, item, position);
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition returns -1 when the row was removed or a layout is
                    // pending. In that case the item captured at bind time is passed, together
                    // with position -1.
                    int pos = holder.getAdapterPosition();
                    onItemClickListener.onItemClick(v, holder, pos >= 0 && pos < data.size() ? data.get(pos) : item, pos);
                }
            }
        });
        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    int pos = holder.getAdapterPosition();
                    return onItemClickListener.onItemLongClick(v, holder, pos >= 0 && pos < data.size() ? data.get(pos) : item, pos);
                }
                // With no listener set, returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
