/*
 * Loads per-student call-over statistics for one course and class and shows them as CallOverMember
 * entries. The stored access token is required: if it is empty, the view shows an error and the
 * method returns. Otherwise a ChainedTask calls getStudentStatistics and a Continuation sends the
 * list to showMembers. Both are added to a fresh TaskManager in that order and executed. Fetch
 * failures are reported by exception type and rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.StudentStatisticRepository;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverMember;
import com.veldavio.campus.android.module.discovery.view.contract.CallOverMemberView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Presenter for call-over members. It loads student statistics for one course and class through
 * StudentStatisticRepository.
 */
public class CallOverMemberPresenter extends BasePresenter<CallOverMemberView> {

    /**
     * One repository is created per presenter and used by each load call.
     */
    private StudentStatisticRepository model;

    public CallOverMemberPresenter(CallOverMemberView classView) {

        attachView(classView);
        model = new StudentStatisticRepository();
    }

    /**
     * courseNo and classCode are passed to getStudentStatistics as given, together with the stored access
     * token; neither is checked here.
     */
    public void loadCallOverMembers(final String courseNo, final String classCode) {

        // Captured as a final local so the anonymous task can use it. An empty default marks a
        // missing token.
        final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");

        // Returning early skips both tasks, so showMembers is never called without a token.
        if(StringUtils.isEmpty(accessToken)) {
            if(view != null)
                view.showError("缺少个人资料，请重新登录");
            return;
        }

        //创建任务：获取点名成员列表
        TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {

            @Override
            public Object run(Object input) throws IOException, NetworkException, TaskException {
                try {
                    // Arguments are forwarded in order, with the token last.
                    return model.getStudentStatistics(courseNo, classCode, accessToken);
                } catch (NetworkException e) {
                    // NetworkException is shown through showMessage, IOException through
                    // showWarning, and TaskException through showError. Rethrowing stops the task
                    // from producing a list.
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

        //创建任务：展示点名成员列表
        TaskManager.Continuation<List<CallOverMember>> showTask = new TaskManager.Continuation<List<CallOverMember>>() {
            // Expects the preceding task's result to be a List<CallOverMember>. With a null view
            // the list is discarded.
            @Override
            public Object run(List<CallOverMember>  result) {
                if (view != null)
                    view.showMembers(result);
                return null;
            }
        };

        //执行任务
        new TaskManager().addTask(loadTask).addTask(showTask).execute();
    }
}
