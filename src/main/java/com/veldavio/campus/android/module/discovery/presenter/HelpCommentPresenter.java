/*
 * Loads pages of comments on a question and posts new comments through HelpCommentApi, feeding the
 * results to HelpCommentView. Both public methods first read the stored access token and report an
 * error without any request if it is empty. Otherwise they build a request task and a display task
 * and run them in sequence on a new TaskManager. The request task maps each failure type to its
 * own view callback before rethrowing. Both methods share the one HelpCommentApi built in the
 * constructor, and nothing else is kept between calls.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.HelpCommentApi;
import com.veldavio.campus.android.module.discovery.view.contract.HelpCommentView;
import com.veldavio.campus.android.module.news.model.entity.Comment;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class HelpCommentPresenter extends BasePresenter<HelpCommentView> {
    private HelpCommentApi model;

    public HelpCommentPresenter(HelpCommentView view) {
        // The view is attached before the model is created; the callbacks below still check it for
        // null because they read it only when the tasks run.
        attachView(view);
        model = new HelpCommentApi();
    }

    /**
     * pageNo and pageSize go to the server unchanged; no range check is made here, so zero or
     * negative values are left to the API.
     */
    public void loadComments(final int questionId, final int pageNo, final int pageSize) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                    try {
                        return model.getQuestionComments(questionId, pageNo, pageSize, token);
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
                    } catch (TaskException e) {
                        if (view != null) {
                            view.showError(e.getMessage());
                        }
                        throw e;
                    }
                }
            };

            // The type argument must match what loadTask returns. Because of the raw assignment, a
            // mismatch only shows up as a ClassCastException when run runs.
            TaskManager.Continuation showTask = new TaskManager.Continuation<List<Comment>>() {
                @Override
                public Object run(List<Comment> result) {
                    if (view != null) {
                        view.showComments(result);
                    }
                    return null;
                }
            };

            // Each call builds its own TaskManager, so overlapping calls run as separate chains
            // sharing only model and view.
            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }

    /**
     * parentId is passed as-is to addQuestionComment; content is not checked for null or emptiness
     * here.
     */
    public void postComment(final int questionId, final int parentId, final String content) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                    try {
                        return model.addQuestionComment(questionId, parentId, content, token);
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
                    } catch (TaskException e) {
                        if (view != null) {
                            view.showError(e.getMessage());
                        }
                        throw e;
                    }
                }
            };

            // Shows the server's CommonResult for the posted comment; this method does not reload
            // the comment list.
            TaskManager.Continuation showTask = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        view.showResult(result);
                    }
                    return null;
                }
            };

            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }
}
