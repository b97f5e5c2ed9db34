/*
 * Loads the day courses for a role and course number and shows them on the view. An empty stored
 * access token produces an error and ends the call. Otherwise a ChainedTask calls getDayCourses
 * and a Continuation passes the List<DayCourse> to showDayCourses. The two are added to a new
 * TaskManager in that order and executed. Errors from the call reach the view by exception type
 * before being rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.DayCourseRepository;
import com.veldavio.campus.android.module.discovery.view.contract.AllCourseView;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Presenter for the day-course list. It fetches day courses through DayCourseRepository and hands them
 * to the attached AllCourseView.
 */
public class DayCoursePresenter extends BasePresenter<AllCourseView> {

    /**
     * A single repository is reused by every call on this presenter.
     */
    private DayCourseRepository model;

    public DayCoursePresenter(AllCourseView dayCourseView) {

        attachView(dayCourseView);
        model = new DayCourseRepository();
    }

    /**
     * role and courseNo go to the repository unchanged as strings; they are not parsed or
     * range-checked here.
     */
    public void loadDayCourses(final String role, final String courseNo) {

        // Final so the anonymous task below can capture it. The empty default stands for no stored
        // token.
        final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");

        // Without a token no task is built and the repository is never called.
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
                    // The token is added as the last argument after role and courseNo.
                    return model.getDayCourses(role, courseNo, accessToken);
                } catch (NetworkException e) {
                    // NetworkException is shown through showMessage, IOException through
                    // showWarning, and TaskException through showError. Rethrowing keeps the
                    // failure from yielding a list.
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
        TaskManager.Continuation<List<DayCourse>> showTask = new TaskManager.Continuation<List<DayCourse>>() {
            // The parameter type assumes the load task returned a List<DayCourse>. A null view
            // drops the result.
            @Override
            public Object run(List<DayCourse>  result) {
                if (view != null)
                    view.showDayCourses(result);
                return null;
            }
        };

        //执行任务
        new TaskManager().addTask(loadTask).addTask(showTask).execute();
    }
}
