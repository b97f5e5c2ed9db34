/*
 * Drives the comment screen of a news item through a CommentView. Each public method first reads
 * the stored access token. When the token is empty, no request is sent and the view only gets a
 * re-login error. Otherwise the method queues a model call on a new TaskManager, followed by a
 * continuation that hands any result to the view. Failures inside the model call are reported by
 * type and then rethrown: NetworkException as a message, IOException as a warning and
 * TaskException as an error. The inherited view field is null-checked before every callback.
 */
package com.veldavio.campus.android.module.news.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.http.TaskManager.ChainedTask;
import com.veldavio.campus.android.base.http.TaskManager.Continuation;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.news.model.NewsCommentService;
import com.veldavio.campus.android.module.news.model.entity.Comment;
import com.veldavio.campus.android.module.news.view.contract.CommentView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 *
 * 评论Presenter
 */
public class CommentPresenter extends BasePresenter<CommentView> {
    /**
     * One service instance, created in the constructor, is shared by all four requests; each call
     * passes the token to it as an argument.
     */
    private NewsCommentService commentModel;

    /**
     * The view is attached before the service is created, so the inherited view field is set by
     * the time any request method runs.
     */
    public CommentPresenter(CommentView view){
        this.attachView(view);
        commentModel = new NewsCommentService();
    }

    /**
     * Fetches one page of comments for newsId; page and pageSize go to getComments unchanged, so
     * how pages are numbered is decided by the service.
     */
    public void loadComments(final int newsId, final int page, final int pageSize){

        // A missing key yields the empty default, which the check below rejects the same way as a
        // blank stored token.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");

        if(StringUtils.isEmpty(token)){
            if(view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
        }else{
            // Catching, reporting and rethrowing lets the view show the failure while the
            // exception still propagates to the TaskManager running this task.
            ChainedTask chainedTask = new ChainedTask() {
                @Override
                public Object run(Object input) throws IOException, NetworkException, TaskException {
                    try {
                        return commentModel.getComments(newsId, page, pageSize, token);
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
            // Declared to receive the List<Comment> that getComments returns; it returns null
            // because nothing is chained after it.
            Continuation<List<Comment>> continuation = new Continuation<List<Comment>>(){

                @Override
                public Object run(List<Comment> comments) {
                    if (view != null) {
                        view.showComments(comments);
                    }
                    return null;
                }
            };
            // A fresh TaskManager per call keeps each request separate, and the chained task is
            // added before the continuation so the fetch precedes the display step.
            new TaskManager().addTask(chainedTask).addTask(continuation).execute();
        }
    }

    /**
     * Sends a like or unlike for one news item, chosen by the like flag. The server result is passed
     * to the view.
     */
    public void likeNews(final int newsId, final boolean like){

        final String token = PreferenceUtil.getInstance().getString("accessToken", "");

        if(StringUtils.isEmpty(token)){
            if(view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
        }else{
            ChainedTask chainedTask = new ChainedTask() {
                @Override
                public Object run(Object input) throws IOException, NetworkException, TaskException {
                    try {
                        return commentModel.likeNews(newsId, like, token);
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
            // The CommonResult produced by likeNews goes to showLikeResult, so the view decides
            // how to present a success or a rejection.
            Continuation<CommonResult> continuation = new Continuation<CommonResult>(){

                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        view.showLikeResult(result);
                    }
                    return null;
                }
            };
            new TaskManager().addTask(chainedTask).addTask(continuation).execute();
        }
    }

    /**
     * Posts content under newsId; parentId is passed to postComment unchanged, and the service
     * decides how it relates the new comment to another.
     */
    public void submitComment(final int newsId, final int parentId, final String content){

        final String token = PreferenceUtil.getInstance().getString("accessToken", "");

        if(StringUtils.isEmpty(token)){
            if(view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
        }else{
            ChainedTask chainedTask = new ChainedTask() {
                @Override
                public Object run(Object input) throws IOException, NetworkException, TaskException {
                    try {
                        return commentModel.postComment(newsId, parentId, content, token);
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
            // Hands the CommonResult from postComment to showCommentResult, the same result type
            // the like request produces.
            Continuation<CommonResult> continuation = new Continuation<CommonResult>(){

                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        view.showCommentResult(result);
                    }
                    return null;
                }
            };
            new TaskManager().addTask(chainedTask).addTask(continuation).execute();
        }
    }

    /**
     * Reports a scored action through NewsCommentService; VersionPresenter has a method of the
     * same name that sends it through ScoreVersionService instead.
     */
    public void addScore(final String actionType, final int shareId){

        final String token = PreferenceUtil.getInstance().getString("accessToken", "");

        if(StringUtils.isEmpty(token)){
            if(view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
        }else{
            ChainedTask chainedTask = new ChainedTask() {
                @Override
                public Object run(Object input) throws IOException, NetworkException, TaskException {
                    try {
                        // The actionType and shareId are sent as given. Any return value is
                        // dropped because no later step follows.
                        return commentModel.addScore(actionType, shareId, token);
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
            // Only the chained task is queued, so a successful score call updates nothing in the
            // view, while failures still reach it through the catches above.
            new TaskManager().addTask(chainedTask).execute();
        }
    }
}
