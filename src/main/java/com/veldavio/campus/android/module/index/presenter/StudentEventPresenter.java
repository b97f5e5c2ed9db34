/*
 * Loads one page of an org's events and sends join requests for a StudentEventView, both through
 * an OrgMemberRepository created in the constructor. Repository failures reach the view through
 * showMessage, showWarning or showError depending on the exception type, and are then rethrown.
 * Successful results go to showStudentEvents or showResult. Only loadStudentEvents reports a
 * missing token to the view.
 */
package com.veldavio.campus.android.module.index.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;
import com.veldavio.campus.android.module.index.model.OrgMemberRepository;
import com.veldavio.campus.android.module.index.view.callback.StudentEventView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Presenter for an org's event list and requests to join the org. Each request reads the stored access
 * token, then runs as a two-step TaskManager chain: the repository call, then a handler for its
 * result.
 */
public class StudentEventPresenter extends BasePresenter<StudentEventView> {

    /**
     * One instance serves both the event listing and the join request.
     */
    private OrgMemberRepository model;

    public StudentEventPresenter(StudentEventView view) {
        this.attachView(view);
        model = new OrgMemberRepository();
    }

    /**
     * pageNo, pageSize and orgId are passed to getOrgActivities in the same order, with the token
     * last. None of them is range-checked here, so a zero or negative page value reaches the
     * repository unchanged.
     */
    public void loadStudentEvents(final int pageNo, final int pageSize, final int orgId) {

        final String token = PreferenceUtil.getInstance().getString("accessToken","");

        // With no token stored, no request is made and the view shows the fixed re-login error.
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }
        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object arg) throws IOException, NetworkException, TaskException {
                try {
                    return model.getOrgActivities(pageNo, pageSize, orgId, token);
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
        // The page of events returned by getOrgActivities is handed to showStudentEvents as is.
        TaskManager.Continuation<List<StudentEvent>> next = new TaskManager.Continuation<List<StudentEvent>>() {
            @Override
            public Object run(List<StudentEvent> results) {
                if (view != null) {
                    view.showStudentEvents(results);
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
     * orgName and watchword are forwarded unchanged; nothing here checks them for null or empty.
     */
    public void joinOrg(final int orgId, final String orgName, final String watchword){
        final String token = PreferenceUtil.getInstance().getString("accessToken","");

        // An empty token returns silently: the join request is not sent and the view hears
        // nothing.
        if (StringUtils.isEmpty(token)) {
            return;
        }
        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object arg) throws IOException, NetworkException, TaskException {
                try {
                    // NetworkException goes to showMessage, IOException to showWarning and
                    // TaskException to showError, and each is rethrown so the chain sees the
                    // failure.
                    return model.joinOrg(orgId, orgName, watchword, token);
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
        // The join result is passed to showResult without inspection, leaving the view to read
        // whether the request was accepted.
        TaskManager.Continuation<CommonResult> next = new TaskManager.Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult results) {
                if (view != null) {
                    view.showResult(results);
                }
                return null;
            }
        };

        // Task before continuation, so the CommonResult from joinOrg is what the continuation
        // receives.
        new TaskManager()
                .addTask(task)
                .addTask(next)
                .execute();
    }
}
