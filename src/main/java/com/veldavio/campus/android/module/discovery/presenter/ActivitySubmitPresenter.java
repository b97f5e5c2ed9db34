/*
 * Edits a revelation entry through RevelationApi and reports the outcome to an ActivitySubmitView.
 * After a non-empty access token is confirmed, a ChainedTask calls editRevelation and a
 * Continuation shows the returned CommonResult. Both are added to a new TaskManager in that order
 * and executed. A failure is reported on the view by a method chosen by exception type and then
 * rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.RevelationApi;
import com.veldavio.campus.android.module.discovery.view.contract.ActivitySubmitView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class ActivitySubmitPresenter extends BasePresenter<ActivitySubmitView> {

    /**
     * A single RevelationApi is kept for the presenter's lifetime and used by each edit task.
     */
    private RevelationApi model;
    public ActivitySubmitPresenter(ActivitySubmitView activitySubmitView){
        attachView(activitySubmitView);
        this.model = new RevelationApi();

    }

    /**
     * feedbackId, content and picture go to editRevelation unchanged, together with the stored token.
     * None of them is checked here.
     */
    public void editRevelation(final int feedbackId,final String content,final String picture){
        // Stored as a final local, so the task uses the token read when editRevelation was called,
        // even if the preference changes later.
        final String accessToken = PreferenceUtil.getInstance().getString("accessToken","");
        // An empty or missing token ends the call with the re-login error, and no task is built.
        if(StringUtils.isEmpty(accessToken)){
            if(view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }

        TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask(){

            @Override
            public Object run(Object input) throws IOException, NetworkException, TaskException {
                try {
                    // feedbackId is passed as a plain int, so zero or negative ids go to the API
                    // as given.
                    return model.editRevelation(feedbackId,content,picture,accessToken);
                } catch (NetworkException e) {
                    // The three catches map NetworkException to showMessage, IOException to
                    // showWarning, and TaskException to showError, then rethrow.
                    if(view != null){
                        view.showMessage(e.getMessage());
                    }
                    throw e;
                } catch (IOException e){
                    if(view != null) {
                        view.showWarning(e.getMessage());
                    }
                    throw e;
                } catch (TaskException e){
                    if(view != null) {
                        view.showError(e.getMessage());
                    }
                    throw e;
                }
            }
        };

        //创建任务：展示提交结果
        TaskManager.Continuation<CommonResult> showTask = new TaskManager.Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult  result) {
                // A null view just skips the display. The result is not inspected here.
                if (view != null)
                    view.showResult(result);
                return null;
            }
        };

        //执行任务
        new TaskManager()
                .addTask(loadTask)
                .addTask(showTask)
                .execute();

    }
}
