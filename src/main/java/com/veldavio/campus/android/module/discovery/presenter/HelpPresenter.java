/*
 * Fetches one page of help questions for a campus through HelpApi and passes the List<Help> to
 * HelpView.showHelps. loadHelp stops with an error on the view when no token is stored. Otherwise
 * a request task and a display task run in that order on a fresh TaskManager. Request failures are
 * routed to showMessage, showWarning or showError by exception type before being rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.HelpApi;
import com.veldavio.campus.android.module.discovery.model.entity.Help;
import com.veldavio.campus.android.module.discovery.view.contract.HelpView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Presenter that loads one page of help questions for a campus. It needs the stored access
 * token.
 */
public class HelpPresenter extends BasePresenter<HelpView> {

    /**
     * Shared by every loadHelp call; created once in the constructor.
     */
    private HelpApi model;

    public HelpPresenter(HelpView view) {
        attachView(view);
        model = new HelpApi();
    }

    /**
     * campusId, pageNo and pageSize are forwarded unchecked to getQuestions together with the
     * token.
     */
    public void loadHelp(final int campusId, final int pageNo, final int pageSize) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                    try {
                        return model.getQuestions(campusId, pageNo, pageSize, token);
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

            // Must match what getQuestions returns. A wrong type argument surfaces as a
            // ClassCastException inside run.
            TaskManager.Continuation showTask = new TaskManager.Continuation<List<Help>>() {

                @Override
                public Object run(List<Help> result) {
                    if (view != null) {
                        view.showHelps(result);
                    }
                    return null;
                }
            };

            // showTask is added second so that it receives what loadTask returned.
            new TaskManager().addTask(loadTask).addTask(showTask).execute();

        }
    }
}
