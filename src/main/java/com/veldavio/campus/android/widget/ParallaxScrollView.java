/*
 * ScrollView subclass with no added behavior; both constructors only delegate, so it acts as a
 * plain ScrollView.
 */
package com.veldavio.campus.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 积分主页使用的 ScrollView
 */
public class ParallaxScrollView extends ScrollView {

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
