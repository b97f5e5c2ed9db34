/*
 * Posts a question through HelpApi for an ActivityActionView. The method first checks the stored
 * access token and stops with an error if it is empty. A ChainedTask then calls postQuestion, and
 * a Continuation hands the CommonResult to the view. Both are added to a fresh TaskManager and
 * executed. Call failures are shown on the view according to exception type and then rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.HelpApi;
import com.veldavio.campus.android.module.discovery.view.contract.ActivityActionView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class ActivityActionPresenter extends BasePresenter<ActivityActionView> {

    /**
     * Created once in the constructor and shared by every postQuestion call on this presenter.
     */
    private HelpApi model;
    public ActivityActionPresenter(ActivityActionView activityActionView){
        attachView(activityActionView);
        this.model = new HelpApi();
    }

    /**
     * title, description and picture go to postQuestion unchanged, with the stored access token appended
     * last; none is validated here.
     */
    public void postQuestion(final String title,final String description,final String picture){

        // An empty default means a missing token takes the same path as a blank one.
        final String accessToken = PreferenceUtil.getInstance().getString("accessToken","");


        // Returning here means no TaskManager is created and HelpApi is never contacted.
        if(StringUtils.isEmpty(accessToken)){
            if(view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }

        //创建任务
        TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask(){

            @Override
            public Object run(Object input) throws IOException, NetworkException, TaskException {
                try {
                    return model.postQuestion(title,description,picture,accessToken);
                } catch (NetworkException e) {
                    // NetworkException is shown through showMessage, IOException through
                    // showWarning, and TaskException through showError. Rethrowing each one keeps
                    // the task from yielding a result.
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

        //创建任务：展示
        TaskManager.Continuation<CommonResult> showResult = new TaskManager.Continuation<CommonResult>() {
            // The parameter type expects the chained task's return value to be a CommonResult.
            @Override
            public Object run(CommonResult  result) {
                if (view != null)
                    view.showResult(result);
                return null;
            }
        };

        //执行任务
        new TaskManager()
                .addTask(loadTask)
                .addTask(showResult)
                .execute();

    }
}
