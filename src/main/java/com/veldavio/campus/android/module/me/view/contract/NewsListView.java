package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.news.model.entity.News;

import java.util.List;

/**
 * Description :  displays a list of data
 */
public interface NewsListView extends ToastView {

    /**
     * displays a list of News
     * @param data
     */
    void showNews(List<News> data);
}
