/*
 * Loads the Users who received a given notice, through NoticeReceiverModel.getNoticeReceivers, and
 * shows them on a UserListView. loadUsers takes the notice id and uses the stored access token. An
 * empty token ends in an error on the view; otherwise a fetch step and then a continuation run
 * through a new TaskManager, and the continuation calls showUsers. The model is created in the
 * constructor after the view is attached.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.entity.User;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.NoticeReceiverModel;
import com.veldavio.campus.android.module.me.view.contract.UserListView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class UserPresenter extends BasePresenter<UserListView>{

	private NoticeReceiverModel model;

	public UserPresenter(UserListView view) {
		this.attachView(view);
		this.model = new NoticeReceiverModel();
	}

	/**
	 * noticeId is final because the anonymous fetch step captures it, and it is passed to the
	 * model unchanged.
	 */
	public void loadUsers(final int noticeId){
		final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
		if (StringUtils.isEmpty(accessToken)){
			if (this.view != null){
				view.showError("缺少个人资料，请重新登录");
			}
		} else {
			TaskManager.ChainedTask chainedTask = new TaskManager.ChainedTask() {
				@Override
				public List<User> run(Object lastResult) throws IOException, NetworkException, TaskException {
					try {
						return model.getNoticeReceivers(noticeId, accessToken);
					}catch(NetworkException e){
						// Failures are shown on the view when one is attached and are rethrown
						// either way.
						if (view != null){
							view.showMessage(e.getMessage());
						}
						throw e;
					} catch(IOException e) {
						if (view != null){
							view.showWarning(e.getMessage());
						}
						throw e;
					} catch (TaskException e) {
						if (view != null){
							view.showError(e.getMessage());
						}
						throw e;
					}
				}
			};

			TaskManager.Continuation<List<User>> continuation = new TaskManager.Continuation<List<User>>() {
				@Override
				public Object run(List<User> result) {
					if (view != null){
						view.showUsers(result);
					}
					return null;
				}
			};

			new TaskManager().addTask(chainedTask).addTask(continuation).execute();
		}
	}
}
