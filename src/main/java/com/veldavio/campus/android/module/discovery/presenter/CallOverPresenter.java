/*
 * Loads a roll call's member data and submits the marks through RollCallRemote, passing each
 * result to the attached StartCallOverView. Both public methods follow one pattern. They read the
 * access token from preferences and, if it is empty, show an error on the view. Otherwise they
 * build a ChainedTask that calls the remote and a Continuation that hands the result to the view,
 * and a new TaskManager runs the two in that order. When the remote call fails, the view shows a
 * message chosen by exception type and the exception is rethrown to TaskManager. No result is
 * returned in that case. The remote object and the view from BasePresenter are the only shared
 * state.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.RollCallRemote;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverMember;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverModel;
import com.veldavio.campus.android.module.discovery.view.contract.StartCallOverView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Presenter for roll call. loadCallOver fetches roll-call data for a course, class and date, and
 * submitCallOver reports the marks back.
 */
public class CallOverPresenter extends BasePresenter<StartCallOverView> {


    /**
     * One remote object is created per presenter and reused by both loadCallOver and
     * submitCallOver.
     */
    private RollCallRemote callOverModel;

    /**
     * The view is attached before the remote is created. Every later view call still guards
     * against a null view.
     */
    public CallOverPresenter(StartCallOverView view) {
        attachView(view);
        callOverModel = new RollCallRemote();
    }

    /**
     * courseCode, classCode and date are passed to getCallOverModel as unchecked strings. Their format
     * is whatever RollCallRemote expects.
     */
    public void loadCallOver(final String courseCode,final String classCode,final String date) {
        // The token is read once and captured as final, so the request uses the value stored when
        // loadCallOver was called, even if it changes before the task runs.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        // An empty token ends the call here with a re-login error. No task is built and the remote
        // is never called.
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            // The incoming Object argument is ignored. This task is first in the chain and works
            // only from the captured arguments.
            TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object o) throws IOException, NetworkException, TaskException {
                    // Each exception type has its own view channel: NetworkException goes to
                    // showMessage, IOException to showWarning and TaskException to showError. The
                    // first matching catch wins, so a NetworkException goes to showMessage and
                    // never to showWarning.
                    try {
                        return callOverModel.getCallOverModel(courseCode,classCode,date,token);
                    } catch (NetworkException e) {
                        if (view != null) {
                            view.showMessage(e.getMessage());
                        }
                        // Rethrowing after the view is notified passes the failure to TaskManager
                        // instead of returning a result that the continuation would hand to
                        // showCallOver.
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
            // CallOverModel must match what getCallOverModel returns, because run's Object result
            // is not type-checked.
            TaskManager.Continuation<CallOverModel> continuation = new TaskManager.Continuation<CallOverModel>() {
                @Override
                public Object run(CallOverModel callOver) {
                    if (view != null) {
                        view.showCallOver(callOver);
                    }
                    return null;
                }
            };

            // A fresh TaskManager is made for each call. The task is added before the
            // continuation, and that order lets the continuation receive the remote's result.
            new TaskManager()
                    .addTask(task)
                    .addTask(continuation)
                    .execute();
        }
    }
    /**
     * Submission is keyed by a numeric rollcallId, while loading uses the course and class codes. memberList is captured by
     * reference, so changes made to it before the task reads it go into the report.
     */
    public void submitCallOver(final int rollcallId,final String courseCode,final String classCode, final List<CallOverMember> memberList) {
        // Same token rule as loadCallOver: the token is read once and captured final, and an empty
        // token means no request is made.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            // Error handling is identical to loadCallOver's task, so a given exception type
            // reaches the same view method in both flows.
            TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object o) throws IOException, NetworkException, TaskException {
                    try {
                        // The token is passed last. reportRollCall's result is returned unchanged
                        // so that the continuation receives it as a CommonResult.
                        return callOverModel.reportRollCall(rollcallId,courseCode,classCode,memberList,token);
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
            // CommonResult must match what reportRollCall returns, because the task's Object
            // result is not type-checked against it.
            TaskManager.Continuation<CommonResult> continuation = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult commonResult) {
                    // The result goes to showSubmitResult as returned. Reading success or failure
                    // out of it is left to the view.
                    if (view != null) {
                        view.showSubmitResult(commonResult);
                    }
                    return null;
                }
            };

            // Each submit builds its own TaskManager, so two quick submits start two independent
            // chains. No state in this presenter blocks the second one.
            new TaskManager()
                    .addTask(task)
                    .addTask(continuation)
                    .execute();
        }
    }

}
