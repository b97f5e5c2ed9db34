/*
 * Fetches today's courses or sets a course reminder for a DayCourseView, each as a fresh two-step
 * TaskManager chain. Both methods first read the stored access token and stop if it is empty. They
 * then run a ChainedTask that calls CourseModel and, on failure, reports the exception to the view
 * by type before rethrowing it. The following Continuation receives the model's result and passes
 * it to the view.
 */
package com.veldavio.campus.android.module.index.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.http.TaskManager.ChainedTask;
import com.veldavio.campus.android.base.http.TaskManager.Continuation;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.CourseModel;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.module.index.view.callback.DayCourseView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class CoursePresenter extends BasePresenter<DayCourseView> {

    private  CourseModel model;

    public CoursePresenter(DayCourseView view){
        // The view is attached before the model exists; the methods below read the inherited view
        // field and check it for null each time.
        attachView(view);
        model = new CourseModel();
    }

    public void loadDayCourses() {
        // Empty string is the default, so a missing token and a stored empty one both lead to the
        // error below and no request.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }
        ChainedTask task = new ChainedTask() {
            @Override
            public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                // Each failure type goes to a different view method: NetworkException to
                // showMessage, IOException to showWarning, TaskException to showError.
                try {
                    return model.getTodayCourses(token);
                } catch (NetworkException e) {
                    if (view != null) {
                        view.showMessage(e.getMessage());
                    }
                    // Rethrowing passes the failure on to TaskManager instead of returning a value
                    // for the continuation.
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

        // Takes the value task returned, so its type must match what getTodayCourses returns.
        Continuation<List<DayCourse>> continuation = new Continuation<List<DayCourse>>() {
            @Override
            public Object run(List<DayCourse> dayCourses) {
                // Returns null whether or not the view is present; no further step is added after
                // this one.
                if (view != null) {
                    view.showDayCourses(dayCourses);
                }
                return null;
            }
        };

        // A new TaskManager for each call. task is added before continuation, whose input is task's
        // result.
        new TaskManager().addTask(task).addTask(continuation).execute();
    }

    public void remindCourse(final String date, final int minutes, final Course course) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        // With no token this method returns silently, without calling the view.
        if (StringUtils.isEmpty(token)) {
            return;
        }

        ChainedTask task = new ChainedTask() {
            @Override
            public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                try {
                    // The CommonResult returned here is what the continuation below hands to
                    // showResult.
                    return model.remindCourse(date, minutes, course, token);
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

        Continuation<CommonResult> continuation = new Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult commonResult) {
                if (view != null) {
                    view.showResult(commonResult);
                }
                return null;
            }
        };

        new TaskManager().addTask(task).addTask(continuation).execute();
    }
}
