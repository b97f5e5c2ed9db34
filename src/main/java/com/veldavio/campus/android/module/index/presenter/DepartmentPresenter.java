/*
 * Fetches a department list and per-day course search results for a DepartmentView, using the
 * access token kept in preferences. Each public method reads the token and shows an error on the
 * view when it is empty. Otherwise it builds a two-step TaskManager chain: a ChainedTask that
 * calls SearchModel and reports failures to the view by exception type, then a Continuation that
 * hands the model's result to the view. One SearchModel, created in the constructor, serves both
 * methods.
 */
package com.veldavio.campus.android.module.index.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.SearchModel;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.module.index.model.entity.Department;
import com.veldavio.campus.android.module.index.view.callback.DepartmentView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class DepartmentPresenter extends BasePresenter<DepartmentView> {

    /**
     * Created once in the constructor and reused by every request; each request builds a new
     * TaskManager instead of reusing one.
     */
    private SearchModel model;

    public DepartmentPresenter(DepartmentView view) {
        this.attachView(view);
        model = new SearchModel();
    }

    public void loadDepartments() {

        // A missing key yields the empty default, so the isEmpty check below covers both a missing
        // and a blank stored token.
        final String token = PreferenceUtil.getInstance().getString("accessToken","");

        // Without a token no chain is built and no request is sent; the view only gets the fixed
        // error asking the user to log in again.
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }
        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object arg) throws IOException, NetworkException, TaskException {
                // Each failure kind goes to its own view method: NetworkException to showMessage,
                // IOException to showWarning, TaskException to showError. The exception is then
                // rethrown, so run ends with the failure rather than returning a value.
                try {
                    return model.getDepartments(token);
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
        // The type argument matches what getDepartments is called for here; the task itself
        // returns a plain Object, so the two must be kept in step by hand.
        TaskManager.Continuation<List<Department>> next = new TaskManager.Continuation<List<Department>>() {
            @Override
            public Object run(List<Department> results) {
                if (view != null) {
                    view.showDepartments(results);
                }
                return null;
            }
        };

        // The task is added before the continuation because the continuation is written to take
        // the model's result; reversing them would hand it the wrong input.
        new TaskManager()
                .addTask(task)
                .addTask(next)
                .execute();
    }

    /**
     * searchType, date and code are strings passed to searchCourses unchanged. They are not parsed or
     * range-checked here.
     */
    public void loadDayCourses(final String searchType, final String date, final String code) {
        final String token = PreferenceUtil.getInstance().getString("accessToken","");

        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }
        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object arg) throws IOException, NetworkException, TaskException {
                try {
                    // The three search strings and the token go to searchCourses in the same order
                    // they arrive, with the token last.
                    return model.searchCourses(searchType, date, code, token);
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
        // Same shape as in loadDepartments, but the result is a List<DayCourse> and goes to
        // showCourseList.
        TaskManager.Continuation<List<DayCourse>> next = new TaskManager.Continuation<List<DayCourse>>() {
            @Override
            public Object run(List<DayCourse> results) {
                if (view != null) {
                    view.showCourseList(results);
                }
                return null;
            }
        };

        new TaskManager()
                .addTask(task)
                .addTask(next)
                .execute();
    }

}
