/*
 * Submits new activities and loads the activity-type list for an ActTypeView, both through
 * ActivityRepository. Each public method reads the stored access token and stops early if it is
 * empty. Otherwise it builds a ChainedTask that calls the repository and a Continuation that
 * passes the result to the view. It adds the two to a new TaskManager in that order and calls
 * execute. Failures inside the chained task are shown on the view and rethrown. The inherited view
 * field is shared by all callbacks and is null-checked before every use.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.ActivityRepository;
import com.veldavio.campus.android.module.discovery.model.entity.ActType;
import com.veldavio.campus.android.module.discovery.view.contract.ActTypeView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class ActTypePresenter extends BasePresenter<ActTypeView> {

    /**
     * One repository instance is created per presenter and used by the tasks of both methods.
     */
    private ActivityRepository model;

    public ActTypePresenter(ActTypeView actTypeView) {

        attachView(actTypeView);
        model = new ActivityRepository();
    }

    /**
     * 提交活动信息
     */
    public void submitActivity(final int orgId, final String title, final String description,
                               final String picture, final String startTime, final String endTime,
                               final String applyDeadline, final String place, final String sex,
                               final int actTypeId, final String budget, final int limit) {

        // The token is read once per call into a final local, so the anonymous task captures the
        // value present at call time. The empty default means a missing key is treated like no
        // login.
        final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");

        // With no token the method shows the re-login error and returns before any task exists, so
        // the repository is never called.
        if(StringUtils.isEmpty(accessToken)) {

            if(view != null)
                view.showError("缺少个人资料，请重新登录");

            return;
        }

        //创建任务：提交活动信息
        TaskManager.ChainedTask submitActivityInfo = new TaskManager.ChainedTask() {

            @Override
            public Object run(Object input) throws IOException, NetworkException, TaskException {

                try{
                    // All twelve form values are forwarded in parameter order with the token
                    // appended last. Nothing is validated here, so a zero or negative actTypeId or
                    // limit reaches the repository unchanged.
                    return model.createActivity(orgId, title, description, picture, startTime, endTime,
                            applyDeadline, place, sex, actTypeId, budget, limit, accessToken);
                } catch (NetworkException e) {
                    // Each exception type has its own view channel: NetworkException goes to
                    // showMessage, IOException to showWarning, and TaskException to showError. The
                    // exception is then rethrown, so the task fails instead of returning a value.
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

        //创建任务：显示提交状态
        TaskManager.Continuation<CommonResult> showSubmitResult = new TaskManager.Continuation<CommonResult>() {
            // The parameter type assumes the preceding task produced a CommonResult. A null result
            // is handed to showResult as is.
            @Override
            public Object run(CommonResult result) {
                if (view != null)
                    view.showResult(result);
                return null;
            }
        };

        //执行任务
        new TaskManager().addTask(submitActivityInfo).addTask(showSubmitResult).execute();

    }

    /**
     * 获取活动类型列表
     */
    public void loadActTypes() {
        // Same token guard as submitActivity. The value is captured as final for use inside the
        // task below.
        final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
        if(StringUtils.isEmpty(accessToken)) {
            if(view != null)
                view.showError("缺少个人资料，请重新登录");
            return;
        }
        //创建任务：获取活动类型列表
        TaskManager.ChainedTask getActTypeList = new TaskManager.ChainedTask() {

            @Override
            public Object run(Object input) throws IOException, NetworkException, TaskException {
                try {
                    // Only the token is sent. The continuation below expects the result to be a
                    // List<ActType>.
                    return model.getActTypes(accessToken);
                } catch (NetworkException e) {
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
        //创建任务：展示活动类型列表
        TaskManager.Continuation<List<ActType>> showActTypeList = new TaskManager.Continuation<List<ActType>>() {
            @Override
            public Object run(List<ActType>  result) {
                // If the view is null, the list is dropped and nothing else happens.
                if (view != null)
                    view.showActTypes(result);
                return null;
            }
        };
        //执行任务
        new TaskManager()
                .addTask(getActTypeList)
                .addTask(showActTypeList)
                .execute();
    }
}
