/*
 * Runs three notice actions against NoticeActionModel for the logged-in user: verify, reply and
 * mark as read. Each public method repeats the same steps. It reads the access token from
 * preferences and stops with an error on the view if the token is empty. It then builds a request
 * task that calls the matching model method with the arguments and the token, and chains a
 * callback that forwards the CommonResult to the view. Finally it executes a new TaskManager.
 * Model exceptions are reported to the view, with the view method chosen by exception type, and
 * then rethrown.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.NoticeActionModel;
import com.veldavio.campus.android.module.me.view.contract.ResultActionsView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

/**
 * Presenter for three notice actions that share one model and one view. Each action reports
 * through its own view method (verify, reply or read result), so the view can tell which action
 * finished.
 */
public class SettingsPresenter extends BasePresenter<ResultActionsView> {
    /**
     * One model instance, created in the constructor, serves all three actions and every call to
     * them.
     */
    private NoticeActionModel model;

    public SettingsPresenter(ResultActionsView view) {
        attachView(view);
        model = new NoticeActionModel();
    }

    /**
     * Unlike the other two actions, this one takes both an opinion and a content string, which
     * reach the model in that order before noticeId.
     */
    public void verifyNotice(final String checkOpinion, final String content, final int noticeId) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        // An unset preference returns the "" default, so it is refused here just like a stored
        // empty token, and no task is built.
        if (StringUtils.isEmpty(token)) {
            if (view != null)
                view.showError("\u7f3a\u5c11\u4e2a\u4eba\u8d44\u6599\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
            return;
        }
        // The anonymous task captures checkOpinion, content, noticeId and token, which is why they
        // are declared final.
        TaskManager.ChainedTask request = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object param) throws IOException, NetworkException, TaskException {
                try {
                    // noticeId is passed through as an int without range checks here.
                    return model.verifyNotice(checkOpinion, content, noticeId, token);
                } catch (NetworkException e) {
                    // NetworkException is shown as a message, IOException as a warning and
                    // TaskException as an error. Each is rethrown, so run never returns a result
                    // after a failure.
                    if (view != null)
                        view.showMessage(e.getMessage());
                    throw e;
                } catch (IOException e) {
                    if (view != null)
                        view.showWarning(e.getMessage());
                    throw e;
                } catch (TaskException e) {
                    if (view != null)
                        view.showError(e.getMessage());
                    throw e;
                }
            }
        };
        TaskManager.Continuation callback = new TaskManager.Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult result) {
                // Only this action reports through showVerifyResult. Swapping the three view
                // methods would mislabel results.
                if (view != null)
                    view.showVerifyResult(result);
                return null;
            }
        };
        // Each action call builds its own TaskManager, so two actions started together are set up
        // as separate chains with separate callbacks.
        new TaskManager().addTask(request).addTask(callback).execute();
    }

    /**
     * Same token check and error handling as verifyNotice. The result goes to showReplyResult.
     */
    public void replyNotice(final String reply, final int noticeId) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null)
                view.showError("\u7f3a\u5c11\u4e2a\u4eba\u8d44\u6599\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
            return;
        }
        // Same request shape as verifyNotice, but the model method is feedbackNotice, which takes
        // the reply text in place of an opinion and content.
        TaskManager.ChainedTask request = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object param) throws IOException, NetworkException, TaskException {
                try {
                    // reply and noticeId reach the model unvalidated.
                    return model.feedbackNotice(reply, noticeId, token);
                } catch (NetworkException e) {
                    if (view != null)
                        view.showMessage(e.getMessage());
                    throw e;
                } catch (IOException e) {
                    if (view != null)
                        view.showWarning(e.getMessage());
                    throw e;
                } catch (TaskException e) {
                    if (view != null)
                        view.showError(e.getMessage());
                    throw e;
                }
            }
        };
        // Reply results are routed to showReplyResult, which keeps them apart from verify and read
        // results on the shared view.
        TaskManager.Continuation callback = new TaskManager.Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult result) {
                if (view != null)
                    view.showReplyResult(result);
                return null;
            }
        };
        new TaskManager().addTask(request).addTask(callback).execute();
    }

    /**
     * Same token check and error handling as the other two actions. The result goes to
     * showReadResult.
     */
    public void markNoticeRead(final String type, final int noticeId) {
        // The read action also needs a token; without one, the view gets the same fixed error and
        // nothing is sent.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null)
                view.showError("\u7f3a\u5c11\u4e2a\u4eba\u8d44\u6599\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
            return;
        }
        TaskManager.ChainedTask request = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object param) throws IOException, NetworkException, TaskException {
                try {
                    // type is passed as given; a null or empty type is not caught here.
                    return model.markNoticeRead(type, noticeId, token);
                } catch (NetworkException e) {
                    if (view != null)
                        view.showMessage(e.getMessage());
                    throw e;
                } catch (IOException e) {
                    if (view != null)
                        view.showWarning(e.getMessage());
                    throw e;
                } catch (TaskException e) {
                    if (view != null)
                        view.showError(e.getMessage());
                    throw e;
                }
            }
        };
        // A read result reaches showReadResult only after the model's markNoticeRead has returned
        // without throwing.
        TaskManager.Continuation callback = new TaskManager.Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult result) {
                if (view != null)
                    view.showReadResult(result);
                return null;
            }
        };
        new TaskManager().addTask(request).addTask(callback).execute();
    }
}
