/*
 * Asks whether there are new informs for the logged-in user and passes the HasNewInform answer to
 * the view. checkNewInform needs only the stored access token. An empty token ends the call with
 * an error on the view. Otherwise a request task calls NewInformModel.checkNewInform, and a
 * chained callback forwards its result to showHasNewInform. Model failures are shown on the view
 * according to exception type and then rethrown.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.NewInformModel;
import com.veldavio.campus.android.module.me.model.entity.HasNewInform;
import com.veldavio.campus.android.module.me.view.contract.HasNewInformView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class InformStatusPresenter extends BasePresenter<HasNewInformView> {
    private NewInformModel model;

    public InformStatusPresenter(HasNewInformView view) {
        attachView(view);
        model = new NewInformModel();
    }

    public void checkNewInform() {
        // The lookup default is an empty string, so an unset token fails the isEmpty test below
        // instead of reaching the model.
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
                    // Only the token is sent; this check takes no paging or type parameters.
                    return model.checkNewInform(token);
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
        TaskManager.Continuation callback = new TaskManager.Continuation<HasNewInform>() {
            @Override
            public Object run(HasNewInform hasNewInform) {
                // When view is null, the result is dropped without any other handling.
                if (view != null)
                    view.showHasNewInform(hasNewInform);
                return null;
            }
        };
        new TaskManager().addTask(request).addTask(callback).execute();
    }
}
