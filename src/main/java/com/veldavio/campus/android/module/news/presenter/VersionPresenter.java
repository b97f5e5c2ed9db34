/*
 * Handles score reporting and new-version checks through ScoreVersionService. addScore requires a
 * stored access token and queues a single task with no result step. fetchVersionInfo queues the
 * version check, followed by a continuation that passes the VersionInfo to the view. Both requests
 * report NetworkException, IOException and TaskException to the view as a message, warning or
 * error, then rethrow them.
 */
package com.veldavio.campus.android.module.news.presenter;

import com.veldavio.campus.android.base.entity.VersionInfo;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.http.TaskManager.ChainedTask;
import com.veldavio.campus.android.base.http.TaskManager.Continuation;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.news.model.ScoreVersionService;
import com.veldavio.campus.android.module.news.view.contract.VersionView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

/**
 * 新版本检测Presenter
 */
public class VersionPresenter extends BasePresenter<VersionView> {
    /**
     * Shared by both requests; it is created in the constructor after the view is attached.
     */
    private ScoreVersionService versionModel;

    public VersionPresenter(VersionView view){
        this.attachView(view);
        versionModel = new ScoreVersionService();
    }

    /**
     * Sends actionType and shareId as a single task with no continuation. On success the view is
     * not told anything; only failures reach it.
     */
    public void addScore(final String actionType, final int shareId){

        // A missing key falls back to the empty default, which stops the request with a re-login
        // error.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");

        if(StringUtils.isEmpty(token)){
            if(view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
        }else{
            ChainedTask chainedTask = new ChainedTask() {
                @Override
                public Object run(Object input) throws IOException, NetworkException, TaskException {
                    try {
                        return versionModel.addScore(actionType,shareId, token);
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
                    }catch (TaskException e) {
                        if (view != null) {
                            view.showError(e.getMessage());
                        }
                        throw e;
                    }
                }
            };
            // Only one task is queued, so the value returned by the service's addScore is not used
            // here.
            new TaskManager().addTask(chainedTask).execute();
        }
    }

    /**
     * Unlike every other request in these presenters, this one has no token check: the token, even
     * when empty, is passed straight to checkVersion, so the check is sent without a stored login.
     */
    public void fetchVersionInfo(final String versionName, final String packageName){

        final String token = PreferenceUtil.getInstance().getString("accessToken", "");

        ChainedTask chainedTask = new ChainedTask() {
            @Override
            public Object run(Object input) throws IOException, NetworkException, TaskException {
                try {
                    return versionModel.checkVersion(versionName,packageName, token);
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
                }catch (TaskException e) {
                    if (view != null) {
                        view.showError(e.getMessage());
                    }
                    throw e;
                }
            }
        };
        // Declared to receive the VersionInfo returned by checkVersion; when no view is attached
        // the result is dropped.
        Continuation<VersionInfo> continuation = new Continuation<VersionInfo>(){

            @Override
            public Object run(VersionInfo version) throws NetworkException, IOException {
                if (view != null) {
                    view.showVersion(version);
                }
                return null;
            }
        };
        // The chained task comes before the continuation, on a TaskManager made for this one
        // check.
        new TaskManager().addTask(chainedTask).addTask(continuation).execute();
    }
}
