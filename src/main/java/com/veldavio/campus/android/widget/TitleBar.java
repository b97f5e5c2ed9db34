/*
 * Reusable title bar inflated from widget_title_bar into itself, caching its child views once in
 * the constructor. Each setter both configures a child and makes it visible; nothing here hides a
 * child again, so visibility only ever moves to VISIBLE. Setters can be called in any order after
 * construction.
 */
package com.veldavio.campus.android.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.campus.android.R;

/**
 * 标题栏: 返回(llBack)、标题(tvTitle)、右侧文字按钮(tvFinish)与图标(ivSearch, ivAdd)
 */
public class TitleBar extends LinearLayout {

    private LinearLayout llBack;
    private TextView tvTitle;
    private ImageView ivTitleArrow;
    private TextView tvFinish;
    private ImageView ivSearch;
    private ImageView ivAdd;

    public TitleBar(Context context) {
        // Delegates with null attrs, so bars created in code inflate the same layout.
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the inflated children to this LinearLayout; the casts below
        // depend on the layout's ids having these view types.
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivTitleArrow = (ImageView) findViewById(R.id.ivTitleArrow);
        tvFinish = (TextView) findViewById(R.id.tvFinish);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
    }

    /**
     * 返回按钮: listener 为 null 时关闭 activity, 否则交给 listener (id 为 llBack)
     */
    public void setBackClickListener(final Activity activity, View.OnClickListener listener) {
        llBack.setVisibility(VISIBLE);
        // With no listener, the back button finishes the given activity; activity may be null only
        // when a listener is supplied.
        if (listener == null) {
            llBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        } else {
            llBack.setOnClickListener(listener);
        }
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    /**
     * listener 不为 null 时标题可点击 (id 为 tvTitle)
     */
    public void setTitle(String title, View.OnClickListener listener) {
        tvTitle.setText(title);
        // A null listener leaves any earlier title click listener in place rather than clearing
        // it.
        if (listener != null) {
            tvTitle.setOnClickListener(listener);
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void showTitleArrow() {
        ivTitleArrow.setVisibility(VISIBLE);
    }

    /**
     * 右侧文字按钮 (id 为 tvFinish)
     */
    public void setFinishButton(String text, View.OnClickListener listener) {
        tvFinish.setText(text);
        tvFinish.setVisibility(VISIBLE);
        // Unlike setTitle, a null listener here replaces any old listener.
        tvFinish.setOnClickListener(listener);
    }

    public void setAddClickListener(View.OnClickListener listener) {
        ivAdd.setVisibility(VISIBLE);
        ivAdd.setOnClickListener(listener);
    }

    /**
     * Only changes the icon; click handling is set separately through setAddClickListener.
     */
    public void setAddImageResource(int resId) {
        ivAdd.setVisibility(VISIBLE);
        ivAdd.setImageResource(resId);
    }

    public void setSearchClickListener(View.OnClickListener listener) {
        ivSearch.setVisibility(VISIBLE);
        ivSearch.setOnClickListener(listener);
    }

    /**
     * Only changes the icon; click handling is set separately through setSearchClickListener.
     */
    public void setSearchImageResource(int resId) {
        ivSearch.setVisibility(VISIBLE);
        ivSearch.setImageResource(resId);
    }
}
