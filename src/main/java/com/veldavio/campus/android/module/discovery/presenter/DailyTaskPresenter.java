/*
 * Loads the user's daily task from DailyTaskRemote and shows it on a DailyTaskView. loadDailyTask
 * takes no arguments, so the stored access token is its only input, and an empty token stops it
 * with a re-login error. Otherwise a task fetches the DailyTask and a continuation passes it to
 * showDailyTask, with a new TaskManager running both in that order. Failures are shown on the view
 * by exception type and rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.DailyTaskRemote;
import com.veldavio.campus.android.module.discovery.model.entity.DailyTask;
import com.veldavio.campus.android.module.discovery.view.contract.DailyTaskView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class DailyTaskPresenter extends BasePresenter<DailyTaskView> {


    /**
     * A single remote, created in the constructor and reused on every load.
     */
    private DailyTaskRemote dailyTaskModel;

    public DailyTaskPresenter(DailyTaskView view) {
        attachView(view);
        dailyTaskModel = new DailyTaskRemote();
    }

    public void loadDailyTask() {
        // The token is the only value passed to the remote, so the result depends solely on which
        // token is stored.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object o) throws IOException, NetworkException, TaskException {
                    // Each failure goes to one view method chosen by its type and is then rethrown
                    // rather than returned as a result for the continuation.
                    try {
                        return dailyTaskModel.getDailyTask(token);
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
            // DailyTask must match what getDailyTask returns, because run's Object result is not
            // type-checked against it.
            TaskManager.Continuation<DailyTask> continuation = new TaskManager.Continuation<DailyTask>() {
                @Override
                public Object run(DailyTask dailyTask) {
                    // Whatever getDailyTask returned, null included, is forwarded to showDailyTask
                    // as is.
                    if (view != null) {
                        view.showDailyTask(dailyTask);
                    }
                    return null;
                }
            };

            // The task is added before the continuation, so the DailyTask it returns is what the
            // continuation receives.
            new TaskManager()
                    .addTask(task)
                    .addTask(continuation)
                    .execute();
        }

    }

}
