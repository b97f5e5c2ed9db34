/*
 * Changes the account password. After checking that an access token is stored, it runs
 * ModifyPasswordModel.modifyPassword with the old password, new password and token on a
 * TaskManager chain. It reports exceptions to the view by type and forwards a non-null
 * CommonResult to showCommonResult.
 */
package com.veldavio.campus.android.module.user.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.model.ModifyPasswordModel;
import com.veldavio.campus.android.module.user.view.callback.CommonResultView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class SettingsPresenter extends BasePresenter<CommonResultView> {

    /**
     * Created once in the constructor and used by each modifyPassword call.
     */
    private ModifyPasswordModel settingsModel;

    public SettingsPresenter(CommonResultView view) {
        attachView(view);
        settingsModel = new ModifyPasswordModel();
    }
    public void modifyPassword(final String oldPassword,final String newPassword) {
        final String token = PreferenceUtil.getInstance().getString("accessToken","");
        // An absent token becomes the empty default, so this check ends the request early with a
        // log-in-again error on the view, and no task is created in that case.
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
                            // The argument order is old password, new password, then token.
                            // Swapping the first two would send the new password as the old one.
                            return settingsModel.modifyPassword(oldPassword,newPassword,token);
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
                            if (view!=null){
                                view.showError(ex.getMessage());
                            }
                            throw ex;
                        }
                    }
                })
                .addTask(new TaskManager.Continuation<CommonResult>() {
                    @Override
                    public Object run(CommonResult result) throws NetworkException, IOException {
                        // A null result gives no callback at all, so the view receives neither a
                        // result nor an error in that case. The catches above cover only thrown
                        // failures.
                        if (result!=null&&view!=null){
                            view.showCommonResult(result);
                        }
                        return null;
                    }
                })
                .execute();
    }

}
