/*
 * Pages through school events from SchoolEventRemote, selected by an isMyEvent flag and a
 * campusId, and shows them on a SchoolEventView. loadSchoolEvents reads the access token and shows
 * a re-login error if it is empty. Otherwise it runs a task that fetches one page, then a
 * continuation that passes the list to showSchoolEvents. Failures are routed to the view by
 * exception type and rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.SchoolEventRemote;
import com.veldavio.campus.android.module.discovery.model.entity.SchoolEvent;
import com.veldavio.campus.android.module.discovery.view.contract.SchoolEventView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class SchoolEventPresenter extends BasePresenter<SchoolEventView> {

    /**
     * A single remote, created in the constructor and used by every loadSchoolEvents call.
     */
    private SchoolEventRemote schoolEventModel;

    public SchoolEventPresenter(SchoolEventView view) {
        attachView(view);
        schoolEventModel = new SchoolEventRemote();
    }

    /**
     * 学校活动列表
     */
    public void loadSchoolEvents(boolean isMyEvent,int campusId, int pageNo, int pageSize) {
        // The token is read once when the method is called. The task uses this value even if the
        // stored token changes before it runs.
        String token = PreferenceUtil.getInstance().getString("accessToken", "");

        // An empty token shows the re-login error and skips the request entirely.
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            // isMyEvent, campusId, pageNo, pageSize and token are captured by this anonymous class, so
            // none of them may be reassigned anywhere in this method.
            TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object o) throws IOException, NetworkException, TaskException {
                    // NetworkException goes to showMessage, IOException to showWarning and
                    // TaskException to showError. Each is rethrown afterwards, so a failed page
                    // produces no result for the continuation.
                    try {
                        // All values pass through unchecked in the order isMyEvent, campusId,
                        // pageNo, pageSize, token, which must match listSchoolEvents's parameter
                        // order.
                        return schoolEventModel.listSchoolEvents(isMyEvent,campusId, pageNo,pageSize, token);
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
            // run returns plain Object, so the compiler never checks that listSchoolEvents yields
            // the List<SchoolEvent> declared here.
            TaskManager.Continuation<List<SchoolEvent>> continuation = new TaskManager.Continuation<List<SchoolEvent>>() {
                @Override
                public Object run(List<SchoolEvent> schoolEvents) {
                    if (view != null) {
                        // The list is shown as returned. Deciding how it relates to earlier pages
                        // is left to the view.
                        view.showSchoolEvents(schoolEvents);
                    }
                    return null;
                }
            };

            // The task is added before the continuation, which is what lets the continuation
            // receive the fetched list.
            new TaskManager()
                    .addTask(task)
                    .addTask(continuation)
                    .execute();
        }
    }
}
