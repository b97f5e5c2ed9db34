/*
 * Checks for a stored access token, then chains a model request with a callback so that the loaded
 * informs reach showInforms. With no token, nothing is requested and the view gets a fixed error
 * message. Exceptions from InformModel are shown on the view, each type through its own view
 * method, and then rethrown so that run ends without a result.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.InformModel;
import com.veldavio.campus.android.module.me.model.entity.Inform;
import com.veldavio.campus.android.module.me.view.contract.InformListView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Presenter that loads one page of informs of a given type into an InformListView.
 */
public class InformListPresenter extends BasePresenter<InformListView> {
    private InformModel model;

    public InformListPresenter(InformListView view) {
        attachView(view);
        model = new InformModel();
    }

    public void loadInformList(final String type, final int page, final int pageSize) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        // Any empty token, including the "" default used when the preference is unset, returns
        // here before a TaskManager is created.
        if (StringUtils.isEmpty(token)) {
            if (view != null)
                view.showError("\u7f3a\u5c11\u4e2a\u4eba\u8d44\u6599\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
            return;
        }
        TaskManager.ChainedTask request = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object param) throws IOException, NetworkException, TaskException {
                try {
                    // type, page and pageSize are forwarded unchecked. Range handling, if any,
                    // is left to the model.
                    return model.getInformList(type, page, pageSize, token);
                } catch (NetworkException e) {
                    // NetworkException goes to showMessage, IOException to showWarning and
                    // TaskException to showError. The view is null-checked on each use rather than
                    // assumed to be set.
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
        // The callback only forwards the list and does not inspect or filter it, so an empty list
        // is shown as it is.
        TaskManager.Continuation callback = new TaskManager.Continuation<List<Inform>>() {
            @Override
            public Object run(List<Inform> informs) {
                if (view != null)
                    view.showInforms(informs);
                return null;
            }
        };
        // A fresh TaskManager is built for each call, with the request added before the callback.
        new TaskManager().addTask(request).addTask(callback).execute();
    }
}
