/*
 * Loads one page of news for a campus column and hands the list to a NewsListView. The method
 * reads the access token and shows a re-login error when it is empty. Otherwise it queues
 * getNewsList, followed by a display continuation, on a new TaskManager. Failures are shown in the
 * view by type and then rethrown.
 */
package com.veldavio.campus.android.module.news.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.http.TaskManager.ChainedTask;
import com.veldavio.campus.android.base.http.TaskManager.Continuation;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.news.model.NewsListService;
import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.module.news.view.contract.NewsListView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * 新闻Presenter
 */
public class NewsPresenter extends BasePresenter<NewsListView> {
    private NewsListService newsModel;

    public NewsPresenter(NewsListView view){
        this.attachView(view);
        newsModel = new NewsListService();
    }

    /**
     * campusId, columnId, pageNo and pageSize are passed to getNewsList unchanged, so the paging
     * rules are those of the service.
     */
    public void loadNews(final int campusId, final int columnId, final int pageNo, final int pageSize){

        final String token = PreferenceUtil.getInstance().getString("accessToken", "");

        if(StringUtils.isEmpty(token)){
            if(view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
        }else{
            // Each exception is reported through the view, if one is attached, before being
            // rethrown to the TaskManager.
            ChainedTask chainedTask = new ChainedTask() {
                @Override
                public Object run(Object input) throws IOException, NetworkException, TaskException {
                    try {
                        return newsModel.getNewsList(campusId, columnId, pageNo, pageSize, token);
                    } catch (NetworkException e) {
                        if (view != null) {
                            view.showMessage(e.getMessage());
                        }
                        throw e;
                    } catch (IOException e) {
                        if (view != null) {
                            view.showWarning(e.getMessage());
                        }
                        throw e;
                    }catch (TaskException e) {
                        if (view != null) {
                            view.showError(e.getMessage());
                        }
                        throw e;
                    }
                }
            };
            // Declared to take the List<News> that getNewsList returns, and passes it to showNews
            // when a view is attached.
            Continuation<List<News>> continuation = new Continuation<List<News>>(){

                @Override
                public Object run(List<News> newsList) {
                    if (view != null) {
                        view.showNews(newsList);
                    }
                    return null;
                }
            };
            new TaskManager().addTask(chainedTask).addTask(continuation).execute();
        }
    }
}
