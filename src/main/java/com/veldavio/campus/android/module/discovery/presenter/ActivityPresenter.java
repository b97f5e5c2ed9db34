/*
 * Presenter for the activity discovery screen. Each load method first reads the stored access
 * token and stops with an error on the view if it is empty. Otherwise it chains a
 * TaskManager.ChainedTask that calls ActivityRemote with a TaskManager.Continuation that hands the
 * typed result to the view. Failures are shown on the view by exception type and then rethrown to
 * the TaskManager.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.ActivityRemote;
import com.veldavio.campus.android.module.discovery.model.entity.ActType;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;
import com.veldavio.campus.android.module.discovery.view.contract.ActivityView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class ActivityPresenter extends BasePresenter<ActivityView> {

    /**
     * Created once in the constructor and shared by both load methods.
     */
    private ActivityRemote repository;

    /**
     * attachView runs before the remote is created, so the view field used by the load methods is
     * set from construction on.
     */
    public ActivityPresenter(ActivityView view) {
        attachView(view);
        repository = new ActivityRemote();
    }

    public void loadStudentEvents(final int campusId, final String sex, final int actTypeId, final String order,
                                  final int pageNo,  final int pageSize) {
        // The token is read on every call, not cached, so a fresh login is picked up. The default
        // "" makes a missing preference look the same as an empty token.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (this.view != null) {
                this.view.showError("缺少个人资料，请重新登录");
            }
            // No task is built or started without a token, so the view gets the error and nothing
            // else.
            return;
        }

        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object result) throws IOException, NetworkException, TaskException {
                try {
                    // All paging and filter arguments are captured as finals and passed through
                    // unchanged, together with the token read above.
                    return repository.listStudentEvents(campusId, sex, actTypeId, order, pageNo, pageSize, token);
                } catch (NetworkException e) {
                    if (view != null) {
                        view.showMessage(e.getMessage());
                    }
                    // The exception is rethrown after the view is told, so TaskManager sees the
                    // failure rather than a normal result.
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


        // Typed to receive the List<StudentEvent> returned by the task above. The list may be null
        // when the remote finds no data, and it is passed to the view as is.
        TaskManager.Continuation<List<StudentEvent>> continuation = new TaskManager.Continuation<List<StudentEvent>>() {
            @Override
            public Object run(List<StudentEvent> result) {
                if (view != null) {
                    view.showStudentEvents(result);
                }
                return null;
            }
        };

        // A new TaskManager is built for every call, so two loads in a row run as separate chains.
        // The task is added before the continuation, which matches the order the result flows in.
        TaskManager manager = new TaskManager();
        manager.addTask(task).addTask(continuation).execute();
    }

    /**
     * Same token check, error mapping and task-then-continuation chain as loadStudentEvents, but
     * it asks the remote for activity types and sends them to showActTypes.
     */
    public void loadActTypes() {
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
                    return repository.listActTypes(token);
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


        TaskManager.Continuation<List<ActType>> continuation = new TaskManager.Continuation<List<ActType>>() {
            @Override
            public Object run(List<ActType> result) {
                if (view != null) {
                    view.showActTypes(result);
                }
                return null;
            }
        };

        TaskManager manager = new TaskManager();
        manager.addTask(task).addTask(continuation).execute();
    }
}
