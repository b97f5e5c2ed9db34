/*
 * Sends a single key/value change to the user's account through AccountEditModel and shows the
 * CommonResult on a ResultView. updateProfile refuses to start without a stored access token. With
 * a token, it chains a request task that calls editAccount with key, value and token, and a
 * callback that forwards the result to showResult. Exceptions are reported to the view by type and
 * rethrown.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.AccountEditModel;
import com.veldavio.campus.android.module.me.view.contract.ResultView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class ProfilePresenter extends BasePresenter<ResultView> {
    private AccountEditModel model;

    public ProfilePresenter(ResultView view) {
        attachView(view);
        model = new AccountEditModel();
    }

    /**
     * key and value are passed to the model exactly as given. Each call edits one field, so
     * changing several fields takes several calls, each with its own TaskManager.
     */
    public void updateProfile(final String key, final String value) {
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
                    return model.editAccount(key, value, token);
                } catch (NetworkException e) {
                    if (view != null)
                        view.showMessage(e.getMessage());
                    // Rethrowing after showMessage means run ends without returning a CommonResult
                    // for the callback.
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
                    view.showResult(result);
                return null;
            }
        };
        new TaskManager().addTask(request).addTask(callback).execute();
    }
}
