/*
 * Loads one page of SystemMsg items from SystemMsgModel.getSystemMessages and shows them on a
 * SystemMsgListView. loadPage needs a non-empty stored access token; without one, the view only
 * gets an error. With one, a TaskManager runs a fetch step that reports failures on the view and
 * rethrows them, then a continuation that calls showSystemMsgs.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.SystemMsgModel;
import com.veldavio.campus.android.module.me.model.entity.SystemMsg;
import com.veldavio.campus.android.module.me.view.contract.SystemMsgListView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class SystemMsgPresenter extends BasePresenter<SystemMsgListView>{

	private SystemMsgModel model;

	public SystemMsgPresenter(SystemMsgListView view) {
		this.attachView(view);
		this.model = new SystemMsgModel();
	}

	public void loadPage(final int pageNum, final int pageSize){
		final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
		if (StringUtils.isEmpty(accessToken)){
			if (this.view != null){
				// No task is built in this case, so the view receives no showSystemMsgs call.
				view.showError("缺少个人资料，请重新登录");
			}
		} else {
			// The step ignores lastResult; it is the first task added to the chain, and its
			// List<SystemMsg> return type matches what the continuation takes.
			TaskManager.ChainedTask chainedTask = new TaskManager.ChainedTask() {
				@Override
				public List<SystemMsg> run(Object lastResult) throws IOException, NetworkException, TaskException {
					try {
						return model.getSystemMessages(pageNum, pageSize, accessToken);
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

			TaskManager.Continuation<List<SystemMsg>> continuation = new TaskManager.Continuation<List<SystemMsg>>() {
				@Override
				public Object run(List<SystemMsg> result) {
					if (view != null){
						view.showSystemMsgs(result);
					}
					// Returns null because no further task is added after this continuation.
					return null;
				}
			};

			new TaskManager().addTask(chainedTask).addTask(continuation).execute();
		}
	}
}
