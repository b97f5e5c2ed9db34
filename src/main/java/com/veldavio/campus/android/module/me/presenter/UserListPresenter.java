/*
 * Submits a notice through NoticeEditModel and shows the CommonResult on an ActionResultView. The
 * notice is built from content, an image URL, two flags and two user lists. editNotice checks the
 * stored access token first and reports an error without sending anything if the token is empty.
 * Otherwise a request task calls the model with every argument plus the token, and a chained
 * callback forwards the result. Model exceptions are shown on the view by type and rethrown.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.entity.User;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.NoticeEditModel;
import com.veldavio.campus.android.module.me.view.contract.ActionResultView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Presenter that sends one notice edit to the model. The outcome is reported
 * through showActionResult.
 */
public class UserListPresenter extends BasePresenter<ActionResultView> {
    private NoticeEditModel model;

    public UserListPresenter(ActionResultView view) {
        attachView(view);
        model = new NoticeEditModel();
    }

    /**
     * All six arguments are captured by the anonymous task, so they are final. The two lists are
     * captured by reference and are not copied here.
     */
    public void editNotice(final String content, final String imgUrl, final boolean replyable, final boolean isAll, final List<User> checkByUsers, final List<User> recipientUsers) {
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
                    // The argument order here must match the model's parameter order: replyable
                    // before isAll, and checkByUsers before recipientUsers. Swapping same-typed
                    // arguments would still compile.
                    return model.editNotice(content, imgUrl, replyable, isAll, checkByUsers, recipientUsers, token);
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
        TaskManager.Continuation callback = new TaskManager.Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult result) {
                if (view != null)
                    view.showActionResult(result);
                return null;
            }
        };
        new TaskManager().addTask(request).addTask(callback).execute();
    }
}
