package com.veldavio.campus.android.module.news.view.contract;

import com.veldavio.campus.android.module.news.model.entity.News;

public interface NewsItemListener {
    /**
     * Called from a broadcast with the updated news item and its position in the list.
     */
    void onNewsUpdated(int position, News news);
}
