/*
 * Fetches the profile belonging to the stored access token through a two-step TaskManager chain.
 * UserProfileModel loads the profile, and failures go to the view by exception type and are
 * rethrown. The resulting UserProfile is passed to showUserInfo.
 */
package com.veldavio.campus.android.module.user.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.model.UserProfileModel;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.callback.UserInfoView;
import com.veldavio.campus.android.util.PreferenceUtil;

import java.io.IOException;

public class ProfilePresenter extends BasePresenter<UserInfoView> {
    /**
     * Created in the constructor and reused by every fetchProfile call.
     */
    private UserProfileModel profileModel;

    public ProfilePresenter(UserInfoView view) {
        attachView(view);
        profileModel = new UserProfileModel();
    }

    public void fetchProfile(){
        // The token has no empty check here, unlike the other token-based presenters in this
        // package, so when no token is stored the empty default is sent to the model as is.
        final String token = PreferenceUtil.getInstance().getString("accessToken","");
        new TaskManager()
                .addTask(new TaskManager.ChainedTask() {
                    @Override
                    public Object run(Object result) throws IOException, NetworkException, TaskException {
                        try {
                            return profileModel.fetchProfile(token);
                        } catch (NetworkException e) {
                            // If NetworkException extends IOException, this earlier catch takes it
                            // first, so it reaches showMessage rather than showWarning.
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
                            // The profile is forwarded without a null check.
                            view.showUserInfo(userProfile);
                        }
                        return null;
                    }
                })
                .execute();
    }
}
