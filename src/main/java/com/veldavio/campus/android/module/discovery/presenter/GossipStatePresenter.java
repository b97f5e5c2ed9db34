/*
 * Sends an adopted flag and a remark for one gossip post through RevelationApi and shows the
 * outcome on a GossipDetailView. updateGossipState stops with the re-login error if the stored
 * access token is empty. Otherwise it runs a two-step TaskManager chain: the first step calls
 * adoptRevelation and the second passes the returned CommonResult to showResult. Failures are sent
 * by type to showMessage, showWarning or showError.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.RevelationApi;
import com.veldavio.campus.android.module.discovery.view.contract.GossipDetailView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class GossipStatePresenter extends BasePresenter<GossipDetailView> {

    /**
     * A single RevelationApi is created in the constructor and used for every update.
     */
    private RevelationApi model;

    public GossipStatePresenter(GossipDetailView view) {
        attachView(view);
        model = new RevelationApi();
    }

    /**
     * Example: updateGossipState(4, false, remark) sends id 4, adopted false, the remark and the
     * token in one adoptRevelation call. remark is not checked for null or empty.
     */
    public void updateGossipState(final int gossipId,final boolean adopted,final String remark) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            // The first step ignores its input and returns adoptRevelation's result for showTask.
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object in) throws IOException, NetworkException, TaskException {
                    try {
                        return model.adoptRevelation(gossipId, adopted, remark, token);
                    } catch (NetworkException e) {
                        if (view != null) {
                            view.showMessage(e.getMessage());
                        }
                        // Rethrown after the view is notified, so a failed update never reaches
                        // showResult through a normal return.
                        throw e;
                    } catch (IOException e) {
                        // I/O errors other than NetworkException end up in showWarning before
                        // being rethrown.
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
            TaskManager.Continuation showTask = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        view.showResult(result);
                    }
                    return null;
                }
            };
            // A new TaskManager is built for each call, so every update runs its own chain.
            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }
}
