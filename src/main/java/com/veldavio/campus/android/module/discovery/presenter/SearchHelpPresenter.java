/*
 * Searches help questions by keyword through HelpApi and shows the matches on a SearchHelpView.
 * loadHelp reads the stored access token and shows a re-login error if it is empty. Otherwise it
 * runs a task calling searchQuestions, then a continuation passing the list to showHelps. Failures
 * are routed to the view by exception type and rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.HelpApi;
import com.veldavio.campus.android.module.discovery.model.entity.Help;
import com.veldavio.campus.android.module.discovery.view.contract.SearchHelpView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class SearchHelpPresenter extends BasePresenter<SearchHelpView> {


    /**
     * A single HelpApi instance, created in the constructor and reused for every search.
     */
    private HelpApi helpModel;

    public SearchHelpPresenter(SearchHelpView view) {
        attachView(view);
        helpModel = new HelpApi();
    }

    public void loadHelp(final String keyword) {
        // The token is read once per search and captured final for the task.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            // The chain input o is ignored because this task is first in the chain.
            TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object o) throws IOException, NetworkException, TaskException {
                    try {
                        // keyword is passed as given. An empty or null keyword is not filtered out
                        // here and reaches searchQuestions unchanged.
                        return helpModel.searchQuestions(keyword,token);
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
            // List<Help> has to agree with what searchQuestions returns. run returns Object, so
            // the compiler does not check this.
            TaskManager.Continuation<List<Help>> continuation = new TaskManager.Continuation<List<Help>>() {
                @Override
                public Object run(List<Help> help) {
                    if (view != null) {
                        // The matches are handed to showHelps as returned, with no check for null
                        // or empty.
                        view.showHelps(help);
                    }
                    return null;
                }
            };

            // Each search starts its own TaskManager. With the task before the continuation, the
            // continuation receives the search result.
            new TaskManager()
                    .addTask(task)
                    .addTask(continuation)
                    .execute();
        }

    }

}
