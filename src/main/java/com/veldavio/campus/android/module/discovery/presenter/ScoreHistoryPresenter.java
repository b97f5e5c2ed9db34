/*
 * Loads a page of score history records from ScoreHistoryRemote and shows them on a
 * ScoreHistoryView. loadScoreHistory reads the stored access token and shows a re-login error if
 * it is empty. Otherwise it runs a fetching task and then a continuation that passes the list to
 * showScoreHistories. Remote failures are shown by exception type and rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.ScoreHistoryRemote;
import com.veldavio.campus.android.module.discovery.model.entity.ScoreHistory;
import com.veldavio.campus.android.module.discovery.view.contract.ScoreHistoryView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * @describe 学分记录
 */

public class ScoreHistoryPresenter extends BasePresenter<ScoreHistoryView> {


    /**
     * Created once in the constructor and reused for every page load.
     */
    private ScoreHistoryRemote scoreHistoryModel;

    public ScoreHistoryPresenter(ScoreHistoryView view) {
        attachView(view);
        scoreHistoryModel = new ScoreHistoryRemote();
    }

    /**
     * 学分记录
     * @param page
     * @param pageSize
     */
    public void loadScoreHistory(final int page, final int pageSize) {
        // The token is captured final at call time, so the task sends the value read here.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        // An empty token shows the re-login error and sends no request.
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object o) throws IOException, NetworkException, TaskException {
                    try {
                        // page and pageSize pass through unchecked, in the same page, pageSize,
                        // token order as the remote's parameters.
                        return scoreHistoryModel.listScoreHistory(page, pageSize, token);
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
            // List<ScoreHistory> must match listScoreHistory's return type, because the task's
            // Object result is not checked against it.
            TaskManager.Continuation<List<ScoreHistory>> continuation = new TaskManager.Continuation<List<ScoreHistory>>() {
                @Override
                public Object run(List<ScoreHistory> list) {
                    if (view != null) {
                        // The list goes to showScoreHistories exactly as the remote returned it.
                        view.showScoreHistories(list);
                    }
                    return null;
                }
            };

            // The order task then continuation is required for the continuation to receive the
            // fetched list.
            new TaskManager()
                    .addTask(task)
                    .addTask(continuation)
                    .execute();
        }

    }
}
