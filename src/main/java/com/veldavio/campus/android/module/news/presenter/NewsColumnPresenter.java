/*
 * Loads two parts of a campus news front page, the column list and the headline news, through one
 * NewsListService. Both methods follow the same sequence: read the access token, stop with a
 * re-login error when it is empty, otherwise queue a model call and a continuation on a new
 * TaskManager. The model call reports NetworkException, IOException and TaskException to the view
 * as a message, warning or error and rethrows each one. The continuation passes the loaded list to
 * the matching view method. The two loads each build their own TaskManager and share no state
 * beyond the service and the view.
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
import com.veldavio.campus.android.module.news.model.entity.NewsColumn;
import com.veldavio.campus.android.module.news.view.contract.NewsColumnView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * 新闻专栏和头条Presenter
 */
public class NewsColumnPresenter extends BasePresenter<NewsColumnView> {
    /**
     * Created once in the constructor and used by both loads; the token is supplied on every call
     * rather than held here.
     */
    private NewsListService newsModel;

    public NewsColumnPresenter(NewsColumnView view){
        this.attachView(view);
        newsModel = new NewsListService();
    }

    /**
     * Loads the columns for campusId and passes them to showColumns. An empty access token stops
     * the request and shows a re-login error.
     */
    public void loadColumns(final int campusId){

        final String token = PreferenceUtil.getInstance().getString("accessToken", "");

        if(StringUtils.isEmpty(token)){
            if(view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
        }else{
            // Wraps getColumns; each failure is shown in the view if one is attached, then
            // rethrown, so it is not swallowed before the TaskManager sees it.
            ChainedTask chainedTask = new ChainedTask() {
                @Override
                public Object run(Object input) throws IOException, NetworkException, TaskException {
                    try {
                        return newsModel.getColumns(campusId, token);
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
            // Declared to receive the columns returned by getColumns; returning null ends the
            // chain because no further step is added.
            Continuation<List<NewsColumn>> continuation = new Continuation<List<NewsColumn>>(){

                @Override
                public Object run(List<NewsColumn> newsColumns) {
                    if (view != null) {
                        view.showColumns(newsColumns);
                    }
                    return null;
                }
            };
            // Chained task first, then continuation, on a TaskManager used only for this request.
            new TaskManager().addTask(chainedTask).addTask(continuation).execute();
        }
    }

    /**
     * Loads headline news for one campus and passes them to showHeadlines. Requires a stored
     * token, like the other calls.
     */
    public void loadHeadlines(final int campusId){

        // Read on each call, so a token stored after the presenter was created is picked up.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");

        if(StringUtils.isEmpty(token)){
            if(view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
        }else{
            // Same error routing as loadColumns, with getHeadlines as the model call.
            ChainedTask chainedTask = new ChainedTask() {
                @Override
                public Object run(Object input) throws IOException, NetworkException, TaskException {
                    try {
                        return newsModel.getHeadlines(campusId, token);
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
            // Headlines go to showHeadlines, separate from showColumns, so the view can fill each
            // area as its own request completes.
            Continuation<List<News>> continuation = new Continuation<List<News>>(){

                @Override
                public Object run(List<News> news) {
                    if (view != null) {
                        view.showHeadlines(news);
                    }
                    return null;
                }
            };
            new TaskManager().addTask(chainedTask).addTask(continuation).execute();
        }
    }
}
