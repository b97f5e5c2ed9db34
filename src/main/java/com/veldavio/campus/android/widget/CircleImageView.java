/*
 * Extends the third-party circle image view only to add URL loading through Glide; the
 * constructors pass straight through.
 */
package com.veldavio.campus.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

/**
 * 圆形头像 (de.hdodenhof CircleImageView), 可按 URL 加载
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The request is tied to the view's context, and loading a new URL into this view replaces its
     * previous request.
     */
    public void setImageUrl(String url) {
        // 圆形裁剪不支持渐变动画
        Glide.with(getContext()).load(url).dontAnimate().into(this);
    }
}
