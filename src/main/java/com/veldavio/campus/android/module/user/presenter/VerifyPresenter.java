/*
 * Sends identity verification and profile requests for the current session and reports the results
 * to an attached UserProfileResultView. Each public method reads the access token from preferences
 * and reports an error at once when the token is empty. Otherwise it chains a network task with a
 * continuation on a new TaskManager and starts it. The task sends each failure type to its own
 * view message and rethrows it; the continuation hands the result to the view. Every view call
 * checks the view field for null first.
 */
package com.veldavio.campus.android.module.user.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.model.AccountApi;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.callback.UserProfileResultView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class VerifyPresenter extends BasePresenter<UserProfileResultView> {
    /**
     * Created once in the constructor and shared by both requests.
     */
    private AccountApi model;

    public VerifyPresenter(UserProfileResultView view) {
        // Attaches before any request is made, so later view callbacks have a target.
        attachView(view);
        model = new AccountApi();
    }

    public void validateAccount(final String campus, final String name, final String accountNumber) {
        // The empty default sends a missing token down the same error path as an empty one.
        final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(accessToken)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                    // Network, I/O and task failures each get a different view call (showMessage,
                    // showWarning, showError). Each is rethrown so the failure still leaves the
                    // task.
                    try {
                        return model.validateAccount(campus, name, accountNumber, accessToken);
                    } catch (NetworkException ex) {
                        if (view != null) {
                            view.showMessage(ex.getMessage());
                        }
                        throw ex;
                    } catch (IOException ex) {
                        if (view != null) {
                            view.showWarning(ex.getMessage());
                        }
                        throw ex;
                    } catch (TaskException ex) {
                        if (view != null) {
                            view.showError(ex.getMessage());
                        }
                        throw ex;
                    }
                }
            };
            // The continuation takes its argument as a CommonResult.
            TaskManager.Continuation<CommonResult> continuation = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult result) throws NetworkException, IOException {
                    // A null result is dropped, so the view gets no callback at all for it.
                    if (result != null) {
                        if (view != null) {
                            view.showValidateResult(result);
                        }
                    }
                    return null;
                }
            };
            // A fresh TaskManager per call, with the request task added before the continuation.
            new TaskManager().addTask(task).addTask(continuation).execute();
        }
    }

    /**
     * Uses the same token check and task chain as validateAccount, but fetches the profile
     * instead.
     */
    public void loadProfile() {
        final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(accessToken)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                    try {
                        return model.getUserProfile(accessToken);
                    } catch (NetworkException ex) {
                        if (view != null) {
                            view.showMessage(ex.getMessage());
                        }
                        throw ex;
                    } catch (IOException ex) {
                        if (view != null) {
                            view.showWarning(ex.getMessage());
                        }
                        throw ex;
                    } catch (TaskException ex) {
                        if (view != null) {
                            view.showError(ex.getMessage());
                        }
                        throw ex;
                    }
                }
            };

            TaskManager.Continuation<UserProfile> continuation = new TaskManager.Continuation<UserProfile>() {
                @Override
                public Object run(UserProfile mUserProfile) throws NetworkException, IOException {
                    // Unlike validateAccount's continuation, this passes the profile on even when
                    // it is null.
                    if (view != null) {
                        view.showUserProfile(mUserProfile);
                    }
                    return null;
                }
            };
            new TaskManager().addTask(task).addTask(continuation).execute();
        }
    }
}
