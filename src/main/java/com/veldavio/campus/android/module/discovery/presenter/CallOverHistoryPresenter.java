/*
 * Loads the call-over history for one course and class and shows it as a list of
 * DayCallOverHistory. Without a stored access token the view gets an error and nothing is
 * requested. Otherwise a ChainedTask fetches the history and a Continuation passes it to
 * showHistories. Both run through one TaskManager per call. Exceptions from the fetch are shown on
 * the view by type and rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.ClassHistoryRepository;
import com.veldavio.campus.android.module.discovery.model.entity.DayCallOverHistory;
import com.veldavio.campus.android.module.discovery.view.contract.CallOverHistoryView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Presenter for the call-over history list. It loads the history through ClassHistoryRepository into a
 * CallOverHistoryView.
 */
public class CallOverHistoryPresenter extends BasePresenter<CallOverHistoryView> {
    /**
     * Built in the constructor and reused by each load task.
     */
    private ClassHistoryRepository model;

    public CallOverHistoryPresenter(CallOverHistoryView classView) {
        attachView(classView);
        model = new ClassHistoryRepository();
    }

    /**
     * Course and class codes pass through as strings with no validation; the stored access token is added
     * as the last argument.
     */
    public void loadCallOverHistory(final String courseNo, final String classCode) {
        // The token is read on each call, not cached, so a login or logout between calls takes
        // effect on the next load.
        final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
        // An empty token ends the method before the repository is touched.
        if (StringUtils.isEmpty(accessToken)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }
        TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object input) throws IOException, NetworkException, TaskException {
                try {
                    // The token is appended after courseNo and classCode. Null codes are not
                    // rejected here.
                    return model.getClassHistory(courseNo, classCode, accessToken);
                } catch (NetworkException e) {
                    // NetworkException is shown through showMessage, IOException through
                    // showWarning, and TaskException through showError. Each is rethrown so the
                    // load counts as failed.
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
        // The parameter type assumes the load task returned a List<DayCallOverHistory>.
        TaskManager.Continuation<List<DayCallOverHistory>> showTask = new TaskManager.Continuation<List<DayCallOverHistory>>() {
            @Override
            public Object run(List<DayCallOverHistory> result) {
                if (view != null) {
                    view.showHistories(result);
                }
                return null;
            }
        };
        // A new TaskManager is made per call. The load task is added before the display task.
        new TaskManager().addTask(loadTask).addTask(showTask).execute();
    }
}
