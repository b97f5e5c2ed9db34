/*
 * Contract for a news list screen, which receives its items as one List through showNews.
 */
package com.veldavio.campus.android.module.news.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.news.model.entity.News;

import java.util.List;

public interface NewsListView extends ToastView {
    void showNews(List<News> newsList);
}
