/*
 * Fetches the classes for one course through TeacherClassRemote and shows them on a ClazzView.
 * loadClazzes reads the stored access token and reports a re-login error if it is empty. Otherwise
 * it chains a task that calls the remote with a continuation that passes the returned list to
 * showClazzes. Remote failures are shown on the view by exception type and rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.TeacherClassRemote;
import com.veldavio.campus.android.module.discovery.view.contract.ClazzView;
import com.veldavio.campus.android.module.index.model.entity.Clazz;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class ClazzPresenter extends BasePresenter<ClazzView> {


    /**
     * Created once in the constructor and reused for every loadClazzes call.
     */
    private TeacherClassRemote clazzModel;

    public ClazzPresenter(ClazzView view) {
        attachView(view);
        clazzModel = new TeacherClassRemote();
    }
    /**
     * courseCode is passed unchanged to listTeacherClasses. No check is made on it here.
     */
    public void loadClazzes(final String courseCode) {
        // The token is fixed when loadClazzes is called, and the task uses this captured value.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            // The chain input o is unused because this task is first in the chain.
            TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object o) throws IOException, NetworkException, TaskException {
                    // NetworkException goes to showMessage, IOException to showWarning and
                    // TaskException to showError. Each is rethrown after the view call rather than
                    // returned as a result.
                    try {
                        return clazzModel.listTeacherClasses(courseCode,token);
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
            // List<Clazz> has to match what listTeacherClasses returns. run returns plain Object,
            // so the compiler does not link them.
            TaskManager.Continuation<List<Clazz>> continuation = new TaskManager.Continuation<List<Clazz>>() {
                @Override
                public Object run(List<Clazz> clazzs) {
                    // The list from the remote, null or empty included, is passed to showClazzes
                    // without any check here.
                    if (view != null) {
                        view.showClazzes(clazzs);
                    }
                    return null;
                }
            };

            // The task is added first and the continuation second. That order lets the
            // continuation receive the list the task returned.
            new TaskManager()
                    .addTask(task)
                    .addTask(continuation)
                    .execute();
        }

    }
}
