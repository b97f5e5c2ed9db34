/*
 * Sends an organisation announcement edit through OrgModel for a ResultView. updateOrgAnnouncement
 * checks the stored access token first. It then chains a task and a continuation. The task calls
 * editOrgAnnouncement, reports any NetworkException, IOException or TaskException to the view by
 * type and rethrows it. The continuation hands the CommonResult to showResult.
 */
package com.veldavio.campus.android.module.index.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.http.TaskManager.ChainedTask;
import com.veldavio.campus.android.base.http.TaskManager.Continuation;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.OrgModel;
import com.veldavio.campus.android.module.index.view.callback.ResultView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class OrgIconEditPresenter extends BasePresenter<ResultView> {
    private OrgModel model;

    public OrgIconEditPresenter(ResultView view){
        attachView(view);
        model = new OrgModel();
    }

    /*
   保存修改后的信息
    */
    public void updateOrgAnnouncement(final int orgId, final String announcement) {
        // An empty token, including the empty default when none is stored, ends the call after one
        // error message.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }
        ChainedTask task = new ChainedTask() {
            @Override
            public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                try {
                    // orgId and announcement are passed as given; nothing here checks whether
                    // announcement is null or empty.
                    return model.editOrgAnnouncement(orgId, announcement, token);
                } catch (NetworkException e) {
                    if (view != null) {
                        view.showMessage(e.getMessage());
                    }
                    throw e;
                } catch (IOException e) {
                    if (view != null) {
                        view.showWarning(e.getMessage());
                    }
                    throw e;
                } catch (TaskException e) {
                    if (view != null) {
                        view.showError(e.getMessage());
                    }
                    throw e;
                }
            }
        };

        Continuation<CommonResult> continuation = new Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult commonResult) {
                if (view != null) {
                    // The result is shown only while a view is present; otherwise it is dropped.
                    view.showResult(commonResult);
                }
                return null;
            }
        };

        // task is added before continuation, so the continuation gets editOrgAnnouncement's return
        // value.
        new TaskManager().addTask(task).addTask(continuation).execute();
    }

}
