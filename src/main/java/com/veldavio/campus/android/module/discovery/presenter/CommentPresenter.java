/*
 * Handles the comment, enrollment, mark-read and reply actions for one activity by sending
 * requests through ActivityApi and reporting results to a CommentView. Each public method follows
 * the same steps. It reads the access token from preferences and stops with the re-login error if
 * the token is empty. Otherwise it builds a two-step TaskManager chain: the first step calls the
 * API and the second hands the returned value to one view callback. Failures are sent by type to
 * showMessage, showWarning or showError and then rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.ActivityApi;
import com.veldavio.campus.android.module.discovery.view.contract.CommentView;
import com.veldavio.campus.android.module.news.model.entity.Comment;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class CommentPresenter extends BasePresenter<CommentView> {

    /**
     * A single ActivityApi instance serves every request this presenter makes. It is created once
     * in the constructor and is not reassigned in this class.
     */
    private ActivityApi model;

    /**
     * attachView is called first, so the view is in place before any request method can run.
     */
    public CommentPresenter(CommentView view) {
        attachView(view);
        model = new ActivityApi();
    }

    public void loadComments(final int activityId,final int page,final int pageSize) {
        // The empty default means a missing preference and a stored empty token take the same
        // path: no request is sent and the view gets the re-login error.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            // This is the first step of the chain. It ignores its input argument and returns what
            // getComments gives back, which then becomes the input of showTask.
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object in) throws IOException, NetworkException, TaskException {
                    try {
                        return model.getComments(activityId, page, pageSize, token);
                    } catch (NetworkException e) {
                        // Network failures go to showMessage, other I/O failures to showWarning
                        // and task failures to showError. NetworkException is caught first, so it
                        // gets showMessage even if it is an IOException subtype.
                        if (view != null) {
                            view.showMessage(e.getMessage());
                        }
                        // Rethrowing after the view call hands the failure to TaskManager instead
                        // of returning a value.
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
            // The type argument must match what loadTask returns, here a list of comments. The
            // variable is declared raw, so a mismatch is not caught by the compiler.
            TaskManager.Continuation showTask = new TaskManager.Continuation<List<Comment>>() {
                @Override
                public Object run(List<Comment> result) {
                    // The view is checked again when the result is delivered, not only when the
                    // request started.
                    if (view != null) {
                        view.showComments(result);
                    }
                    return null;
                }
            };
            // Example: loadComments(12, 1, 20) calls getComments(12, 1, 20, token), and the list
            // it returns is passed to showComments.
            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }
//报名
    public void enroll(final int activityId,final String message) {
        // message is passed as given; null or empty message is not checked here.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        // This is the same token gate as in loadComments. Enroll sends activityId, message and the
        // token, and shows the outcome through showEnrollResult.
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object in) throws IOException, NetworkException, TaskException {
                    try {
                        return model.enroll(activityId, message, token);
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
            TaskManager.Continuation showTask = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        view.showEnrollResult(result);
                    }
                    return null;
                }
            };
            // A new TaskManager is built on every call, so two quick enroll calls start two
            // separate chains.
            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }

    //设置已读
    public void markActivityRead(final int activityId) {
        // Only the activity id and token are sent. The id is not range-checked here.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        // A missing token stops here with the re-login error, and no mark-read request is sent.
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object in) throws IOException, NetworkException, TaskException {
                    try {
                        return model.markActivityRead(activityId,token);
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
            TaskManager.Continuation showTask = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        // The mark-read outcome has its own callback, distinct from the enroll and
                        // reply callbacks.
                        view.showReadResult(result);
                    }
                    return null;
                }
            };
            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }
    //回复
    public void addComment(final int activityId,final int commentId,final String content) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        // A reply carries both the activity id and the id of the comment being answered. With an
        // empty token neither is sent and only the error is shown.
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object in) throws IOException, NetworkException, TaskException {
                    try {
                        // content is forwarded unchecked, together with both ids and the token.
                        return model.addComment(activityId, commentId, content,token);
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
            TaskManager.Continuation showTask = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        // Replies use their own callback, separate from showEnrollResult.
                        view.showResult(result);
                    }
                    return null;
                }
            };
            // addComment's returned CommonResult goes straight to showResult.
            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }
}
