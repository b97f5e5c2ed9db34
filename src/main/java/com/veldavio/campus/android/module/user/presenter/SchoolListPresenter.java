/*
 * Loads the campus list for the attached view. When no token is stored, an error is shown at once
 * and no request is made. Otherwise a TaskManager chain runs CampusApi.getCampusList, and a
 * continuation then receives the result as a List of School and hands it to the view. Each
 * exception type maps to a different view method and is rethrown, and every view call is guarded
 * because the view may be null.
 */
package com.veldavio.campus.android.module.user.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.model.CampusApi;
import com.veldavio.campus.android.module.user.model.entity.School;
import com.veldavio.campus.android.module.user.view.callback.SchoolListView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class SchoolListPresenter extends BasePresenter<SchoolListView> {
    private CampusApi model;

    public SchoolListPresenter(SchoolListView view) {
        attachView(view);
        model = new CampusApi();
    }

    public void loadSchools() {
        // The token is the one LoginModel.login saved. The empty default means the user has not
        // logged in.
        final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(accessToken)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                    // The error maps as follows: NetworkException goes to showMessage, IOException
                    // to showWarning, and TaskException to showError. Each is rethrown so the
                    // failure still reaches TaskManager.
                    try {
                        return model.getCampusList(accessToken);
                    } catch (NetworkException ex) {
                        if (view != null) {
                            view.showMessage(ex.getMessage());
                        }
                        throw ex;
                    } catch (IOException ex) {
                        if (view != null) {
                            view.showWarning(ex.getMessage());
                        }
                        throw ex;
                    } catch (TaskException ex) {
                        if (view != null) {
                            view.showError(ex.getMessage());
                        }
                        throw ex;
                    }
                }
            };
            // The continuation receives the previous task's return value, so its type must match
            // what getCampusList returns.
            TaskManager.Continuation<List<School>> continuation = new TaskManager.Continuation<List<School>>() {
                @Override
                public Object run(List<School> mSchoolList) {
                    if (view != null) {
                        view.showSchoolList(mSchoolList);
                    }
                    return null;
                }
            };
            // The order of addTask matters: the fetch must come first so its result feeds the
            // continuation.
            new TaskManager().addTask(task).addTask(continuation).execute();
        }
    }
}
