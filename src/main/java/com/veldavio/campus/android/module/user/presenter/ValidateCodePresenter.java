/*
 * Checks an account by phone number through AccountCheckApi and passes the resulting CommonResult
 * to the view's showResult. The request runs as the first task of a TaskManager chain, and a
 * continuation delivers the result. Failures show on the view according to their type and are then
 * rethrown. Every view call is guarded because the view may be null.
 */
package com.veldavio.campus.android.module.user.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.model.AccountCheckApi;
import com.veldavio.campus.android.module.user.view.callback.ResultCallbackView;

import java.io.IOException;

public class ValidateCodePresenter extends BasePresenter<ResultCallbackView> {
    private AccountCheckApi model;

    public ValidateCodePresenter(ResultCallbackView view) {
        attachView(view);
        model = new AccountCheckApi();
    }

    public void checkAccount(final String phone) {
        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                try{
                    // The second argument is always an empty string from this presenter; its
                    // meaning lies with AccountCheckApi.
                    return model.checkAccount(phone,"");
                }catch (NetworkException ex) {
                    if(view != null){
                        view.showMessage(ex.getMessage());
                    }
                    throw ex;
                } catch (IOException ex) {
                    if(view != null){
                        view.showWarning(ex.getMessage());
                    }
                    throw ex;
                } catch (TaskException ex) {
                    if(view != null){
                        view.showError(ex.getMessage());
                    }
                    throw ex;
                }
            }
        };

        // The continuation is typed to CommonResult, matching the value returned by the check task
        // before it.
        TaskManager.Continuation<CommonResult> continuation = new TaskManager.Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult mCommonResult) throws NetworkException, IOException {
                if (view != null) {
                    view.showResult(mCommonResult);
                }
                return null;
            }
        };
        // The task is added before the continuation so the check result feeds showResult.
        new TaskManager().addTask(task).addTask(continuation).execute();
    }
}
