/*
 * Plain ImageView with a Glide URL loader; the constructors just delegate.
 */
package com.veldavio.campus.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 按 URL 加载并缓存网络图片的 ImageView (Glide)
 */
public class ImageCacheView extends ImageView {

    public ImageCacheView(Context context) {
        super(context);
    }

    public ImageCacheView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCacheView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        // DiskCacheStrategy.ALL caches both the source image and the resized result, so repeat
        // loads skip the network and the resize.
        Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(this);
    }
}
