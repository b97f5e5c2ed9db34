/*
 * Exchanges an organisation icon through OrgIconExchanger and reports the CommonResult to a
 * ResultNotifyView. exchangeOrgIcon first checks the stored access token, then chains a task that
 * performs the exchange with a continuation that shows its result. The presenter holds one
 * exchanger for its lifetime and keeps no per-call state, since iconId and token live only in the
 * anonymous classes of each call.
 */
package com.veldavio.campus.android.module.index.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.OrgIconExchanger;
import com.veldavio.campus.android.module.index.view.callback.ResultNotifyView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

/**
 * Runs exchangeIcon for one icon and passes the CommonResult to the view.
 */
public class CommonResultPresenter extends BasePresenter<ResultNotifyView>{
    private OrgIconExchanger model;
    public CommonResultPresenter(ResultNotifyView view){
        attachView(view);
        model=new OrgIconExchanger();
    }

    public void exchangeOrgIcon(int iconId){
        String token= PreferenceUtil.getInstance().getString("accessToken","");
        // An empty token ends the call with an error on the view, and no task is queued.
        if(StringUtils.isEmpty(token)){
            if (view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }

        TaskManager.ChainedTask task=new TaskManager.ChainedTask(){

            @Override
            public Object run(Object previous) throws IOException, NetworkException, TaskException {
                try {
                    // iconId and the token read at call time are captured and passed unchanged.
                    return model.exchangeIcon(iconId,token);
                }
                catch (NetworkException e) {
                    if (view!=null){
                        view.showMessage(e.getMessage());
                    }
                    throw e;
                }
                catch(IOException e){
                    if (view!=null){
                        view.showWarning(e.getMessage());
                    }
                    throw e;
                }
                catch (TaskException e) {
                    if (view!=null){
                        view.showError(e.getMessage());
                    }
                    throw e;
                }

            }
        };

        TaskManager.Continuation<CommonResult> continuation=new TaskManager.Continuation<CommonResult>(){

            @Override
            public Object run(CommonResult o) {
                if (view!=null){
                    view.showResult(o);
                }
                return null;
            }
        };


        new TaskManager().addTask(task).addTask(continuation).execute();
    }
}
