/*
 * Loads a page of ReplyMsg items through InteractionModel.getInteractionMessages and shows them on
 * a ReplyMsgListView. loadPage reads the stored access token; if it is empty, the view gets an
 * error and nothing is fetched. Otherwise a fetch step and then a continuation run through
 * TaskManager, and the continuation calls showReplyMsgs.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.InteractionModel;
import com.veldavio.campus.android.module.me.model.entity.ReplyMsg;
import com.veldavio.campus.android.module.me.view.contract.ReplyMsgListView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class ReplyMsgPresenter extends BasePresenter<ReplyMsgListView>{

	private InteractionModel model;

	public ReplyMsgPresenter(ReplyMsgListView view) {
		this.attachView(view);
		this.model = new InteractionModel();
	}


	public void loadPage(final int pageNum, final int pageSize){
		final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
		if (StringUtils.isEmpty(accessToken)){
			if (this.view != null){
				view.showError("缺少个人资料，请重新登录");
			}
		} else {
			TaskManager.ChainedTask chainedTask = new TaskManager.ChainedTask() {
				@Override
				public List<ReplyMsg> run(Object lastResult) throws IOException, NetworkException, TaskException {
					try {
						// NetworkException is caught ahead of IOException. If it extends
						// IOException, this order is what lets the narrower handler run, since
						// Java rejects a subclass catch placed after its superclass.
						return model.getInteractionMessages(pageNum, pageSize, accessToken);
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

			TaskManager.Continuation<List<ReplyMsg>> continuation = new TaskManager.Continuation<List<ReplyMsg>>() {
				@Override
				public Object run(List<ReplyMsg> result) {
					// Because of the null check, a missing view only drops the display; the
					// fetched list is not kept anywhere else.
					if (view != null){
						view.showReplyMsgs(result);
					}
					return null;
				}
			};

			new TaskManager().addTask(chainedTask).addTask(continuation).execute();
		}
	}
}
