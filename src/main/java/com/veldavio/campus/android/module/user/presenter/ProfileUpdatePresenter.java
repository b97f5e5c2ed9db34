/*
 * Drives a profile editing screen through LoginModel. login sends credentials and turns the
 * returned CommonResult into a success callback or a failure message, while loadProfile fetches
 * the profile for the stored access token and hands it to showUserProfile. Both use a two-step
 * TaskManager chain: the first step calls the model and reports exceptions to the view before
 * rethrowing, and the second step updates the view. Only loadProfile checks first that a token is
 * present.
 */
package com.veldavio.campus.android.module.user.presenter;

import android.content.Context;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.model.LoginModel;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.callback.UserProfileEditView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class ProfileUpdatePresenter extends BasePresenter<UserProfileEditView> {
    /**
     * One LoginModel instance serves both login and loadProfile.
     */
    private LoginModel profileModel;

    public ProfileUpdatePresenter(UserProfileEditView view) {
        attachView(view);
        profileModel = new LoginModel();
    }

    /**
     * Sends phone and password through LoginModel.login with the view cast to Context, so the attached
     * view must be a Context.
     */
    public void login(final String phone,final String password) {
        new TaskManager()
                .addTask(new TaskManager.ChainedTask() {
                    // Only NetworkException and IOException are declared and caught here, so
                    // unlike loadProfile this step has no showError path.
                    @Override
                    public Object run(Object result) throws IOException, NetworkException {
                        try {
                            return profileModel.login((Context)view,phone,password);
                        } catch (NetworkException ex) {
                            if (view!=null){
                                view.showMessage(ex.getMessage());
                            }
                            throw ex;
                        } catch (IOException ex) {
                            if (view!=null){
                                view.showWarning(ex.getMessage());
                            }
                            throw ex;
                        }
                    }
                })
                .addTask(new TaskManager.Continuation<CommonResult>() {
                    @Override
                    public Object run(CommonResult result) throws NetworkException, IOException {
                        // There are three outcomes. No result shows a fixed server-error message,
                        // a successful status calls onLoginSuccess, and a failed
                        // status shows the server's own error message.
                        if (result==null){
                            if (view!=null){
                                view.showFailureMessage("服务器异常，请稍后重试");
                            }
                        }else {
                            if (result.isResultStatus()){
                                if (view!=null){
                                    view.onLoginSuccess();
                                }
                            }else{
                                if (view!=null){
                                    // A failed status with a null errorMessage still goes to
                                    // showFailureMessage, which then receives that null.
                                    view.showFailureMessage(result.getErrorMessage());
                                }
                            }
                        }
                        // The return value is null in every branch, and nothing follows this step
                        // in the chain.
                        return null;
                    }
                })
                .execute();

    }

    public void loadProfile() {
        final String token = PreferenceUtil.getInstance().getString("accessToken","");
        // A missing token falls back to the empty default. When isEmpty holds, showError asks the
        // user to log in again and no request starts.
        if (StringUtils.isEmpty(token)){
            if (view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }
        new TaskManager()
                .addTask(new TaskManager.ChainedTask() {
                    @Override
                    public Object run(Object result) throws IOException, NetworkException, TaskException {
                        try {
                            // The token captured before the chain was built is sent, so later
                            // preference changes do not affect this request.
                            return profileModel.fetchProfile(token);
                        } catch (NetworkException e) {
                            if (view!=null){
                                view.showMessage(e.getMessage());
                            }
                            throw e;
                        } catch (IOException ex) {
                            if (view!=null){
                                view.showWarning(ex.getMessage());
                            }
                            throw ex;
                        } catch (TaskException ex) {
                            // TaskException reaches showError, the same callback used for the
                            // missing-token case above, so the view cannot tell the two apart by
                            // callback alone.
                            if (view!=null){
                                view.showError(ex.getMessage());
                            }
                            throw ex;
                        }
                    }
                })
                .addTask(new TaskManager.Continuation<UserProfile>() {
                    @Override
                    public Object run(UserProfile userProfile) throws NetworkException, IOException {
                        if (view!=null){
                            // The profile goes to showUserProfile without a null check.
                            view.showUserProfile(userProfile);
                        }
                        return null;
                    }
                })
                .execute();
    }
}
