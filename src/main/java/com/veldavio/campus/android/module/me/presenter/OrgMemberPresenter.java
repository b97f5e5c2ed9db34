/*
 * Loads the OrgMember list from NoticeTargetModel.getNoticeTargets for the signed-in user and
 * shows it on an OrgMemberListView. The access token is the only input: loadMembers rejects an
 * empty one with an error on the view. Otherwise it chains a fetch step and a continuation through
 * a new TaskManager and calls showOrgMembers with the result.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.OrgMember;
import com.veldavio.campus.android.module.me.model.NoticeTargetModel;
import com.veldavio.campus.android.module.me.view.contract.OrgMemberListView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class OrgMemberPresenter extends BasePresenter<OrgMemberListView>{

	private NoticeTargetModel model;

	public OrgMemberPresenter(OrgMemberListView view) {
		this.attachView(view);
		this.model = new NoticeTargetModel();
	}

	public void loadMembers(){
		final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
		if (StringUtils.isEmpty(accessToken)){
			if (this.view != null){
				view.showError("缺少个人资料，请重新登录");
			}
		} else {
			TaskManager.ChainedTask chainedTask = new TaskManager.ChainedTask() {
				@Override
				public List<OrgMember> run(Object lastResult) throws IOException, NetworkException, TaskException {
					try {
						// Each failure type has its own view channel: NetworkException goes to
						// showMessage, IOException to showWarning and TaskException to showError.
						// Rethrowing passes the exception on to TaskManager instead of having the
						// step return a value.
						return model.getNoticeTargets(accessToken);
					}catch(NetworkException e){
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

			TaskManager.Continuation<List<OrgMember>> continuation = new TaskManager.Continuation<List<OrgMember>>() {
				@Override
				public Object run(List<OrgMember> result) {
					if (view != null){
						view.showOrgMembers(result);
					}
					return null;
				}
			};

			// A fresh TaskManager is created on each call. The fetch step is added before the
			// continuation, which is typed to take the List<OrgMember> the step returns.
			new TaskManager().addTask(chainedTask).addTask(continuation).execute();
		}
	}
}
