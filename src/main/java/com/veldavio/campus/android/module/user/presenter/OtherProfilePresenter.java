/*
 * Loads another user's profile data and their list of comments, each through a two-step
 * TaskManager chain driven by UserDataModel. Both methods first read the stored accessToken and,
 * if it is empty, stop with an error on the view, so no request runs without a token. The first
 * step calls the model with the user id and token and reports failures by exception type before
 * rethrowing. The second step forwards the loaded object or list to the view.
 */
package com.veldavio.campus.android.module.user.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.model.UserDataModel;
import com.veldavio.campus.android.module.user.model.entity.CommentNews;
import com.veldavio.campus.android.module.user.model.entity.OtherUserModel;
import com.veldavio.campus.android.module.user.view.callback.OtherUserView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class OtherProfilePresenter extends BasePresenter<OtherUserView> {

    /**
     * One UserDataModel instance, created in the constructor and used by both loaders.
     */
    private UserDataModel otherUserModel;

    public OtherProfilePresenter(OtherUserView view) {
        attachView(view);
        otherUserModel = new UserDataModel();
    }
    public void loadOtherProfile(final int userId) {
        // A missing token falls back to the empty-string default, which the isEmpty check below is
        // there to catch.
        final String token = PreferenceUtil.getInstance().getString("accessToken","");
        if (StringUtils.isEmpty(token)){
            if (view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
            // Returning here means no TaskManager is built, so showOtherUser is not called for
            // this request.
            return;
        }
        new TaskManager()
                .addTask(new TaskManager.ChainedTask() {
                    @Override
                    public Object run(Object result) throws IOException, NetworkException, TaskException {
                        try {
                            // The token is read once per call and captured by the task, so a token
                            // changed while the request runs is not picked up.
                            return otherUserModel.fetchUserData(userId,token);
                        } catch (NetworkException e) {
                            if (view!=null){
                                view.showMessage(e.getMessage());
                            }
                            throw e;
                        } catch (IOException ex) {
                            if (view!=null){
                                view.showWarning(ex.getMessage());
                            }
                            throw ex;
                        } catch (TaskException ex) {
                            if (view!=null){
                                view.showError(ex.getMessage());
                            }
                            throw ex;
                        }
                    }
                })
                .addTask(new TaskManager.Continuation<OtherUserModel>() {
                    @Override
                    public Object run(OtherUserModel userModel) {
                        if (view!=null){
                            // userModel is forwarded without a null check.
                            view.showOtherUser(userModel);
                        }
                        return null;
                    }
                })
                .execute();
    }

    public void loadCommentNews(final int userId, final int pageNum,final int pageSize) {
        // This is the same token guard as in loadOtherProfile. On an empty token the view gets the
        // log-in-again error and fetchComments is never called.
        final String token = PreferenceUtil.getInstance().getString("accessToken","");
        if (StringUtils.isEmpty(token)){
            if (view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }
        new TaskManager()
                .addTask(new TaskManager.ChainedTask() {
                    @Override
                    public Object run(Object result) throws IOException, NetworkException, TaskException {
                        try {
                            // pageNum and pageSize are passed to fetchComments unchanged, with no
                            // range check in this presenter.
                            return otherUserModel.fetchComments(userId,pageNum,pageSize,token);
                        } catch (NetworkException e) {
                            if (view!=null){
                                view.showMessage(e.getMessage());
                            }
                            throw e;
                        } catch (IOException ex) {
                            if (view!=null){
                                view.showWarning(ex.getMessage());
                            }
                            throw ex;
                        } catch (TaskException ex) {
                            if (view!=null){
                                view.showError(ex.getMessage());
                            }
                            throw ex;
                        }
                    }
                })
                .addTask(new TaskManager.Continuation<List<CommentNews>>() {
                    @Override
                    public Object run(List<CommentNews> list) {
                        if (view!=null){
                            // The list goes to showCommentList as received, even when it is null
                            // or empty.
                            view.showCommentList(list);
                        }
                        return null;
                    }
                })
                .execute();
    }
}
