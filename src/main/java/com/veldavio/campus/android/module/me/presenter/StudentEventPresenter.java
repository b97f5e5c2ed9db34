/*
 * Loads the signed-in user's StudentEvent lists from StudentEventModel into a
 * StudentEventListView, in two forms. loadEvents fetches the events the user published, without
 * paging, and sends them to showCreatedEvents. loadPage fetches one page of joined events and
 * sends it to showJoinedEvents. Both read the stored access token first and report an error and
 * stop when it is empty; otherwise they run a fetch step, then a display continuation, on a new
 * TaskManager. Both use the single model created in the constructor and report fetch failures on
 * the view by exception type before rethrowing.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;
import com.veldavio.campus.android.module.me.model.StudentEventModel;
import com.veldavio.campus.android.module.me.view.contract.StudentEventListView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class StudentEventPresenter extends BasePresenter<StudentEventListView>{

	/**
	 * Shared by loadEvents and loadPage. Each call still starts its own TaskManager chain.
	 */
	private StudentEventModel model;

	public StudentEventPresenter(StudentEventListView view) {
		this.attachView(view);
		this.model = new StudentEventModel();
	}

	public void loadEvents(){
		final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
		if (StringUtils.isEmpty(accessToken)){
			if (this.view != null){
				view.showError("缺少个人资料，请重新登录");
			}
		} else {
			TaskManager.ChainedTask chainedTask = new TaskManager.ChainedTask() {
				@Override
				public List<StudentEvent> run(Object lastResult) throws IOException, NetworkException, TaskException {
					try {
						return model.getMyPublishedEvents(accessToken);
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

			TaskManager.Continuation<List<StudentEvent>> continuation = new TaskManager.Continuation<List<StudentEvent>>() {
				@Override
				public Object run(List<StudentEvent> result) {
					if (view != null){
						// Published events go to showCreatedEvents while loadPage's result goes to
						// showJoinedEvents, so the view receives the two lists through separate
						// calls.
						view.showCreatedEvents(result);
					}
					return null;
				}
			};

			new TaskManager().addTask(chainedTask).addTask(continuation).execute();
		}
	}

	/**
	 * pageNum and pageSize reach getMyJoinedEvents as given, with no bounds check here.
	 */
	public void loadPage(final int pageNum, final int pageSize){
		final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
		if (StringUtils.isEmpty(accessToken)){
			if (this.view != null){
				view.showError("缺少个人资料，请重新登录");
			}
		} else {
			TaskManager.ChainedTask chainedTask = new TaskManager.ChainedTask() {
				@Override
				public List<StudentEvent> run(Object lastResult) throws IOException, NetworkException, TaskException {
					try {
						return model.getMyJoinedEvents(pageNum, pageSize, accessToken);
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

			TaskManager.Continuation<List<StudentEvent>> continuation = new TaskManager.Continuation<List<StudentEvent>>() {
				@Override
				public Object run(List<StudentEvent> result) {
					if (view != null){
						view.showJoinedEvents(result);
					}
					return null;
				}
			};

			new TaskManager().addTask(chainedTask).addTask(continuation).execute();
		}
	}
}
