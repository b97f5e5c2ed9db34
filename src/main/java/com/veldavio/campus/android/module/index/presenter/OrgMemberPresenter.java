/*
 * Handles org member management for an OrgMemberView: listing members, removing members, quitting
 * an org, and passing or rejecting applicants, all through one OrgMemberRepository created in the
 * constructor. Every method reads the stored access token and, when one is present, chains a
 * repository call with a Continuation that passes the result to a view method tied to that action.
 * Only loadOrgMember tells the view when the token is empty; the other three methods return
 * without any view call. Inside each repository call, failures go to showMessage, showWarning or
 * showError by exception type and are then rethrown.
 */
package com.veldavio.campus.android.module.index.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.OrgMemberRepository;
import com.veldavio.campus.android.module.index.model.entity.OrgMemberModel;
import com.veldavio.campus.android.module.index.view.callback.OrgMemberView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class OrgMemberPresenter extends BasePresenter<OrgMemberView> {

    /**
     * Shared by all four request methods; each call still builds its own TaskManager chain around
     * it.
     */
    private OrgMemberRepository model;

    public OrgMemberPresenter(OrgMemberView view) {
        this.attachView(view);
        model = new OrgMemberRepository();
    }

    /**
     * orgType, role and orgId go to getOrgMembers unchanged along with the token; nothing here
     * checks them.
     */
    public void loadOrgMember(final String orgType, final String role, final int orgId) {

        final String token = PreferenceUtil.getInstance().getString("accessToken","");

        // An empty token stops the request here, and the view is shown the fixed re-login error.
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }
        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object arg) throws IOException, NetworkException, TaskException {
                // NetworkException goes to showMessage, IOException to showWarning and
                // TaskException to showError; each is rethrown afterwards so the task still fails.
                try {
                    return model.getOrgMembers(orgType, role, orgId, token);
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
        // The result is a single OrgMemberModel, not a list, and it is passed to showOrgMembers as
        // is.
        TaskManager.Continuation<OrgMemberModel> next = new TaskManager.Continuation<OrgMemberModel>() {
            @Override
            public Object run(OrgMemberModel data) {
                if (view != null) {
                    view.showOrgMembers(data);
                }
                return null;
            }
        };

        // Task first, continuation second, so the member data returned by getOrgMembers is what
        // the continuation receives.
        new TaskManager()
                .addTask(task)
                .addTask(next)
                .execute();
    }

    /**
     * Removes the members memberIds (comma-joined) from orgId and passes the CommonResult to showResult.
     */
    public void removeOrgMembers(final int orgId, final String memberIds){
        final String token = PreferenceUtil.getInstance().getString("accessToken","");

        // Unlike loadOrgMember, an empty token ends the call silently: no request is made and the
        // view is not told.
        if (StringUtils.isEmpty(token)) {
            return;
        }
        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object arg) throws IOException, NetworkException, TaskException {
                try {
                    // memberIds is passed on as the one string given; it is not split or counted
                    // here.
                    return model.removeMember(orgId, memberIds, token);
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
        // The CommonResult is handed to showResult without being inspected, so the view decides
        // whether the removal succeeded.
        TaskManager.Continuation<CommonResult> next = new TaskManager.Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult results) {
                if (view != null) {
                    view.showResult(results);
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
     * Makes the current user quit orgId and passes the CommonResult to showQuitOrgResult.
     */
    public void quitOrg(final int orgId){
        final String token = PreferenceUtil.getInstance().getString("accessToken","");

        // The same silent return as in removeOrgMembers when no token is stored.
        if (StringUtils.isEmpty(token)) {
            return;
        }
        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object arg) throws IOException, NetworkException, TaskException {
                try {
                    // Only orgId and the token are sent; no member id is passed for the user who
                    // is quitting.
                    return model.quitOrg(orgId, token);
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
        // The result goes to showQuitOrgResult, a different callback from showResult, so the view
        // can tell a quit apart from a removal.
        TaskManager.Continuation<CommonResult> next = new TaskManager.Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult results) {
                if (view != null) {
                    view.showQuitOrgResult(results);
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
     * Passes or rejects the applicant memberId of orgId and passes the CommonResult to
     * showMemberCheckResult. Nothing here checks nickname for null or empty.
     */
    public void checkOrgMember(final int orgId, final int memberId, final String nickname, final boolean pass){
        final String token = PreferenceUtil.getInstance().getString("accessToken","");

        // An empty token again returns without a request or any view call.
        if (StringUtils.isEmpty(token)) {
            return;
        }
        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object arg) throws IOException, NetworkException, TaskException {
                try {
                    // pass is forwarded as given, so this one call both approves and rejects,
                    // depending on its value.
                    return model.checkMember(orgId, memberId, nickname, pass, token);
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
        // The CommonResult goes to showMemberCheckResult unchanged; success or failure is left to
        // the view to read.
        TaskManager.Continuation<CommonResult> next = new TaskManager.Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult results) {
                if (view != null) {
                    view.showMemberCheckResult(results);
                }
                return null;
            }
        };

        new TaskManager()
                .addTask(task)
                .addTask(next)
                .execute();
    }
}
