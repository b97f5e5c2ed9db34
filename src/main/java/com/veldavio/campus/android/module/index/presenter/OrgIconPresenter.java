/*
 * Reads the stored access token in each public method and reports a missing one to the
 * OrgIconView. Otherwise it runs a new TaskManager chain of a ChainedTask that calls OrgModel and
 * a Continuation that receives its result. The task routes failures by type, NetworkException to
 * showMessage, IOException to showWarning and TaskException to showError, and rethrows each.
 * applyOrg ends with showResult on a CommonResult, loadOrgIcons with showOrgIcons on an
 * OrgIconModel.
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
import com.veldavio.campus.android.module.index.model.entity.OrgIconModel;
import com.veldavio.campus.android.module.index.view.callback.OrgIconView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

/**
 * Applies for a new club and loads icon data for an OrgIconView. Both follow the same token check
 * and two-task chain.
 */
public class OrgIconPresenter extends BasePresenter<OrgIconView> {
    private  OrgModel model;

    public OrgIconPresenter(OrgIconView view){
        // view is attached before the model is created, so the methods can report errors from the
        // first call.
        attachView(view);
        model = new OrgModel();
    }

    /*
    申请社团
     */
    public void applyOrg(final int orgId, final String name, final  String icon, final  int labelId, final  String labelName, final String notice, final  String password, final String information) {
        // Not declared final, but task below captures it. It must stay effectively final;
        // assigning it again would stop this compiling.
        String token = PreferenceUtil.getInstance().getString("accessToken", "");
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
                    // The eight arguments go to applyOrg in the order received, with token
                    // appended last. None is checked here, so null or empty strings reach the
                    // model.
                    return model.applyOrg(orgId,  name,   icon,   labelId,   labelName,  notice,   password,   information,   token);
                } catch (NetworkException e) {
                    if (view != null) {
                        view.showMessage(e.getMessage());
                    }
                    // Rethrowing, rather than returning, means no CommonResult is produced for the
                    // continuation.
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
                    // showResult gets the CommonResult whatever it holds; success or failure
                    // inside it is left to the view.
                    view.showResult(commonResult);
                }
                return null;
            }
        };

        // A new TaskManager per call, so repeated applications each run their own chain.
        new TaskManager().addTask(task).addTask(continuation).execute();
    }

        /*
    加载回显内容
     */
        public void loadOrgIcons() {
            // Same rule as in applyOrg: task captures this, so it must not be reassigned.
            String token = PreferenceUtil.getInstance().getString("accessToken", "");
            if (StringUtils.isEmpty(token)) {
                if (view != null) {
                    view.showError("缺少个人资料，请重新登录");
                }
                return;
            }
            ChainedTask task = new ChainedTask() {
                @Override
                public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                    // Failures are shown by type and rethrown, as in applyOrg.
                    try {
                        // getOrgIcons gets only the token; its return value must be an
                        // OrgIconModel for the continuation below.
                        return model.getOrgIcons(token);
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

            // task's result arrives here as an OrgIconModel and goes to the view whole.
            Continuation<OrgIconModel> continuation = new Continuation<OrgIconModel>() {
                @Override
                public Object run(OrgIconModel orgIconModel) {
                    if (view != null) {
                        // showOrgIcons is skipped if the view is null, and the loaded model is
                        // then not kept.
                        view.showOrgIcons(orgIconModel);
                    }
                    return null;
                }
            };

            new TaskManager().addTask(task).addTask(continuation).execute();
        }
}
