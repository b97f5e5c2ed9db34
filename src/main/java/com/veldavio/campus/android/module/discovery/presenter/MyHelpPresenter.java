/*
 * Fetches the current user's own help data as a single MyHelpModel through HelpApi and passes it
 * to MyHelpView.showMyHelp. loadMyHelp takes no arguments: the stored access token is its only
 * input. An empty token ends the call with an error on the view and no request. Otherwise a
 * request task and a display task run in sequence, with request failures reported by exception
 * type and rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.HelpApi;
import com.veldavio.campus.android.module.discovery.model.entity.MyHelpModel;
import com.veldavio.campus.android.module.discovery.view.contract.MyHelpView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class MyHelpPresenter extends BasePresenter<MyHelpView> {

    /**
     * One HelpApi for the presenter's lifetime, built in the constructor.
     */
    private HelpApi model;

    public MyHelpPresenter(MyHelpView view) {
        attachView(view);
        model = new HelpApi();
    }

    public void loadMyHelp() {
        // A missing accessToken key gives the default "", which then goes through the same isEmpty
        // check as a stored value.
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
                        return model.getMyHelp(token);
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

            // Must match what getMyHelp returns. A mismatch surfaces as a ClassCastException when
            // run runs.
            TaskManager.Continuation showTask = new TaskManager.Continuation<MyHelpModel>() {

                @Override
                public Object run(MyHelpModel result) {
                    if (view != null) {
                        view.showMyHelp(result);
                    }
                    return null;
                }
            };

            // A new TaskManager per call; repeated calls are not merged, so each one issues its
            // own request and its own showMyHelp.
            new TaskManager().addTask(loadTask).addTask(showTask).execute();

        }
    }
}
