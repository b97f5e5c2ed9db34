/*
 * Presenter for the course statistics screen. loadStatistics checks the stored access token and
 * then chains a task that calls CourseStatisticRemote.listStatistics with a continuation that
 * passes the list to the view. It reports each failure kind on a different view method before
 * rethrowing it to TaskManager.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.CourseStatisticRemote;
import com.veldavio.campus.android.module.discovery.model.entity.Statistics;
import com.veldavio.campus.android.module.discovery.view.contract.StatisticsView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class StatisticsPresenter extends BasePresenter<StatisticsView> {

    /**
     * Built once in the constructor, after the view is attached, and reused for every
     * loadStatistics call.
     */
    private CourseStatisticRemote repository;

    public StatisticsPresenter(StatisticsView view) {
        attachView(view);
        repository = new CourseStatisticRemote();
    }

    /**
     * courseCode is passed to the remote unchanged. An empty token, including a missing preference
     * read as "", stops the call with a re-login error and no request.
     */
    public void loadStatistics(final String courseCode) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (this.view != null) {
                this.view.showError("缺少个人资料，请重新登录");
            }
            return;
        }

        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object result) throws IOException, NetworkException, TaskException {
                try {
                    // NetworkException is shown with showMessage, IOException with showWarning and
                    // TaskException with showError, and each is rethrown so the continuation is
                    // not given a result.
                    return repository.listStatistics(courseCode, token);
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

        // Receives the task's List<Statistics> and forwards it, possibly null, only while a view
        // is attached.
        TaskManager.Continuation<List<Statistics>> continuation = new TaskManager.Continuation<List<Statistics>>() {
            @Override
            public Object run(List<Statistics> result) {
                if (view != null) {
                    view.showStatistics(result);
                }
                return null;
            }
        };

        // A fresh TaskManager per call, with the fetch task queued before the continuation that
        // consumes its result.
        TaskManager manager = new TaskManager();
        manager.addTask(task).addTask(continuation).execute();
    }
}
