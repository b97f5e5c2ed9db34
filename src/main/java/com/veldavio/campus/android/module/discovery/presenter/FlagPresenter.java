/*
 * Sends the user's on/off choice for a remind setting to the server through HelpApi and hands the
 * server's CommonResult to FlagView. updateStatus reads the stored access token and, when it is
 * empty, reports an error to the view without making any request. Otherwise it chains a request
 * task and a display task in one TaskManager run. Request failures are reported to the view on a
 * channel chosen by exception type and then rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.HelpApi;
import com.veldavio.campus.android.module.discovery.view.contract.FlagView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class FlagPresenter extends BasePresenter<FlagView> {

    /**
     * One HelpApi per presenter, created in the constructor and used only by the request task.
     */
    private HelpApi model;

    public FlagPresenter(FlagView view) {
        attachView(view);
        model = new HelpApi();
    }

    public void updateStatus(final boolean enabled) {
        // Read once per call and captured by the task, so the request uses the token stored at
        // call time; a missing key yields the empty default.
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
                        return model.setBangbangRemind(enabled, token);
                    } catch (NetworkException e) {
                        if (view != null) {
                            view.showMessage(e.getMessage());
                        }
                        // Rethrown after notifying the view, so the failure still leaves run and
                        // reaches TaskManager instead of being swallowed here.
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

            // The type argument has to match what setBangbangRemind returns, or run fails with
            // a ClassCastException.
            TaskManager.Continuation showTask = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        view.showResult(result);
                    }
                    return null;
                }
            };

            // Tasks run in the order added: the value loadTask returns is what showTask receives.
            new TaskManager().addTask(loadTask).addTask(showTask).execute();

        }
    }
}
