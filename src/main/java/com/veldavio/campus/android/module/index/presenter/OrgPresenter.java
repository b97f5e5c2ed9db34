/*
 * Loads the org discovery list and the list of org tags for an OrgView through a single OrgModel.
 * Both methods read the stored access token first. They then run a TaskManager chain whose first
 * step calls the model and reports failures to the view by exception type, and whose second step
 * hands the returned list to the view. loadOrgs reports a missing token as an error, while
 * loadOrgTags returns without telling the view.
 */
package com.veldavio.campus.android.module.index.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.OrgModel;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.model.entity.OrgTag;
import com.veldavio.campus.android.module.index.view.callback.OrgView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class OrgPresenter extends BasePresenter<OrgView> {

    /**
     * Created in the constructor and used by both loadOrgs and loadOrgTags.
     */
    private OrgModel model;

    public OrgPresenter(OrgView view) {
        this.attachView(view);
        model = new OrgModel();
    }

    /**
     * The sort and filter arguments are forwarded unchanged; no defaults are filled in and labelId
     * is not range-checked here.
     */
    public void loadOrgs(final String orgType,final String sortField, final String sortOrder,final int labelId) {

        final String token = PreferenceUtil.getInstance().getString("accessToken","");

        // A missing or blank token sends nothing and shows the fixed re-login error on the view.
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }
        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object arg) throws IOException, NetworkException, TaskException {
                // Failures map by type: NetworkException to showMessage, IOException to
                // showWarning and TaskException to showError. Each is rethrown, so run never
                // returns a result after a failure.
                try {
                    // getDiscoveryOrgs takes the token before the labelId, not in this method's
                    // parameter order.
                    return model.getDiscoveryOrgs(orgType, sortField, sortOrder, token, labelId);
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
        // The list returned by getDiscoveryOrgs goes straight to showOrgs.
        TaskManager.Continuation<List<Org>> next = new TaskManager.Continuation<List<Org>>() {
            @Override
            public Object run(List<Org> results) {
                if (view != null) {
                    view.showOrgs(results);
                }
                return null;
            }
        };

        new TaskManager()
                .addTask(task)
                .addTask(next)
                .execute();
    }

    /**
     * Takes no filter; the token is the only thing sent for the tag list.
     */
    public void loadOrgTags(){
        final String token = PreferenceUtil.getInstance().getString("accessToken","");

        // Unlike loadOrgs, an empty token returns silently, with no request and no view call.
        if (StringUtils.isEmpty(token)) {
            return;
        }
        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object arg) throws IOException, NetworkException, TaskException {
                try {
                    return model.getOrgTags(token);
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
        // The returned tag list is passed to showOrgTags unchanged.
        TaskManager.Continuation<List<OrgTag>> next = new TaskManager.Continuation<List<OrgTag>>() {
            @Override
            public Object run(List<OrgTag> results) {
                if (view != null) {
                    view.showOrgTags(results);
                }
                return null;
            }
        };

        // The task must come before the continuation, because the continuation is written to take
        // the tag list the model call returns.
        new TaskManager()
                .addTask(task)
                .addTask(next)
                .execute();
    }
}
