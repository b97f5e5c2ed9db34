/*
 * Fetches one page of gossip posts through RevelationApi and hands the list to a GossipListView.
 * loadGossips first reads the access token from preferences. If the token is empty, the view gets
 * the re-login error and nothing is requested. Otherwise a two-step TaskManager chain fetches the
 * page and then calls showGossips.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.RevelationApi;
import com.veldavio.campus.android.module.discovery.model.entity.Gossip;
import com.veldavio.campus.android.module.discovery.view.contract.GossipListView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class GossipListPresenter extends BasePresenter<GossipListView> {

    private RevelationApi model;

    public GossipListPresenter(GossipListView view) {
        attachView(view);
        model = new RevelationApi();
    }

    public void loadGossips(final int page,final int pageSize) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        // The empty default makes a missing key and an empty stored token both end here.
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object in) throws IOException, NetworkException, TaskException {
                    try {
                        // Example: loadGossips(2, 10) calls getRevelations(2, 10, token). page and
                        // pageSize are not validated here.
                        return model.getRevelations(page, pageSize,token);
                    } catch (NetworkException e) {
                        // Each failure type reaches the view once, through its own callback, and
                        // is then rethrown to TaskManager.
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
            // showGossips receives the list exactly as the API returned it, with no empty-list or
            // null check here.
            TaskManager.Continuation showTask = new TaskManager.Continuation<List<Gossip>>() {
                @Override
                public Object run(List<Gossip> result) {
                    if (view != null) {
                        view.showGossips(result);
                    }
                    return null;
                }
            };
            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }
}
