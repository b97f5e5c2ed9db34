/*
 * Loads an IndexModel and sets course reminders for an IndexView through HomeIndexModel. Each
 * method reads the stored access token; when it is empty, it tells the view and returns. Otherwise
 * it queues a ChainedTask and a Continuation on a new TaskManager. The task calls the model; if
 * the model throws, it shows the message through showMessage, showWarning or showError by
 * exception type and rethrows. The continuation passes the model's result to the view.
 */
package com.veldavio.campus.android.module.index.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.http.TaskManager.ChainedTask;
import com.veldavio.campus.android.base.http.TaskManager.Continuation;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.HomeIndexModel;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.module.index.model.entity.IndexModel;
import com.veldavio.campus.android.module.index.view.callback.IndexView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class IndexPresenter extends BasePresenter<IndexView> {
    private HomeIndexModel model;

    public IndexPresenter(IndexView view){
        // attachView runs first so view is set before any request can report to it.
        attachView(view);
        model = new HomeIndexModel();
    }

    /*
    加载回显内容
     */
    public void loadIndex() {
        // Default is empty, so an absent token counts as missing.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }
        ChainedTask task = new ChainedTask() {
            @Override
            public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                try {
                    // NetworkException is caught ahead of IOException; if it extends IOException,
                    // this order is what routes it to showMessage rather than showWarning.
                    return model.getIndex(token);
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

        Continuation<IndexModel> continuation = new Continuation<IndexModel>() {
            @Override
            public Object run(IndexModel indexModel) {
                if (view != null) {
                    // The result reaches the view whole; the continuation returns null as the
                    // chain's last step.
                    view.showIndex(indexModel);
                }
                return null;
            }
        };

        new TaskManager().addTask(task).addTask(continuation).execute();
    }

    /*
    保存修改后的信息
     */
    public void remindCourse(final String date, final int minutes, final Course course) {
        // Unlike CoursePresenter.remindCourse, a missing token here is reported to the view.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }
        // Same error routing as loadIndex; the result type differs, so the continuation below is
        // typed CommonResult.
        ChainedTask task = new ChainedTask() {
            @Override
            public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                try {
                    // Arguments go in the order date, minutes, course, then token.
                    return model.remindCourse(date, minutes, course, token);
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

        Continuation<CommonResult> continuation = new Continuation<CommonResult>() {
            @Override
            public Object run(CommonResult commonResult) {
                if (view != null) {
                    // The view decides what to do with the CommonResult; this presenter does not
                    // inspect it.
                    view.showResult(commonResult);
                }
                return null;
            }
        };

        // Each call builds its own TaskManager, so two reminders set in a row produce two separate
        // chains.
        new TaskManager().addTask(task).addTask(continuation).execute();
    }
}
