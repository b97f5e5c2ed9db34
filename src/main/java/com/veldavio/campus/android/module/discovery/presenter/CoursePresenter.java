/*
 * Loads the courses for a given role and shows them on the view. The stored access token must be
 * non-empty, or an error is shown and nothing runs. A ChainedTask calls getCourses with the role
 * and token, and a Continuation passes the resulting List<Course> to showCourses. Both are added
 * to a new TaskManager and executed.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.FeedbackRepository;
import com.veldavio.campus.android.module.discovery.view.contract.CallOverView;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Presenter that loads the course list for a role through FeedbackRepository and shows it on a
 * CallOverView.
 */
public class CoursePresenter extends BasePresenter<CallOverView> {
    
    /**
     * Created in the constructor and used by each course-loading task.
     */
    private FeedbackRepository model;
    
    public CoursePresenter(CallOverView callOverView) {
        attachView(callOverView);
        this.model = new FeedbackRepository();
    }

    /**
     * 获取课程列表
     */
    public void loadCourses(final String role) {

        // Read per call, so the most recent stored token is used.
        final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");

        // No token means an error on the view and an immediate return, with no request made.
        if(StringUtils.isEmpty(accessToken)) {
            if(view != null)
                view.showError("缺少个人资料，请重新登录");
            return;
        }

        //创建任务：获取课程列表
        TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {

            @Override
            public Object run(Object input) throws IOException, NetworkException, TaskException {
                try {
                    // role goes to the repository as a string, with no check against known values.
                    return model.getCourses(role, accessToken);
                } catch (NetworkException e) {
                    // NetworkException is shown through showMessage, IOException through
                    // showWarning, and TaskException through showError. Each is then rethrown.
                    if(view != null)
                        view.showMessage(e.getMessage());
                    throw e;
                } catch (IOException e) {
                    if(view != null)
                        view.showWarning(e.getMessage());
                    throw e;
                } catch (TaskException e) {
                    if(view != null)
                        view.showError(e.getMessage());
                    throw e;
                }
            }
        };

        //创建任务：展示课程列表
        TaskManager.Continuation<List<Course>> showTask = new TaskManager.Continuation<List<Course>>() {
            // The parameter type assumes the load task returned a List<Course>.
            @Override
            public Object run(List<Course>  result) {
                if (view != null)
                    view.showCourses(result);
                return null;
            }
        };

        //执行任务
        new TaskManager().addTask(loadTask).addTask(showTask).execute();
    }
}
