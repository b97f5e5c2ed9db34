package com.veldavio.campus.android.module.news.view.contract;

import com.veldavio.campus.android.module.news.model.entity.News;

public interface NewsItemListener {
    /**
     * Called with the clicked news item and its position in the list.
     */
    void onNewsClick(int position, News news);
}
