package com.veldavio.campus.android.module.news.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.module.news.model.entity.NewsColumn;

import java.util.List;

/**
 * Column screen contract: the column list and the headlines are delivered through
 * separate calls.
 */
public interface NewsColumnView extends ToastView {
    void showColumns(List<NewsColumn> columns);
    void showHeadlines(List<News> newsList);
}
