/*
 * Loads the signed-in user's list of AddInformModel entries from AddInformTargetModel and hands it
 * to the attached AddInformListView. loadInforms reads the stored access token. If the token is
 * empty it stops with an error on the view; otherwise it builds a two-step TaskManager chain. The
 * first step calls the model and reports any failure to the view according to its type, and a
 * continuation then passes the fetched list to showAddInforms. The view is attached in the
 * constructor and checked for null before every call.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.AddInformTargetModel;
import com.veldavio.campus.android.module.me.model.entity.AddInformModel;
import com.veldavio.campus.android.module.me.view.contract.AddInformListView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class AddInformPresenter extends BasePresenter<AddInformListView>{

	/**
	 * Created once per presenter; the fetch step reaches it through the enclosing instance.
	 */
	private AddInformTargetModel model;

	public AddInformPresenter(AddInformListView view) {
		this.attachView(view);
		this.model = new AddInformTargetModel();
	}

	public void loadInforms(){
		// The empty-string default sends an absent preference into the isEmpty branch below, so no
		// request goes out without a token.
		final String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
		if (StringUtils.isEmpty(accessToken)){
			if (this.view != null){
				view.showError("缺少个人资料，请重新登录");
			}
		} else {
			TaskManager.ChainedTask chainedTask = new TaskManager.ChainedTask() {
				@Override
				public List<AddInformModel> run(Object lastResult) throws IOException, NetworkException, TaskException {
					try {
						return model.getNoticeTargetModels(accessToken);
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

			TaskManager.Continuation<List<AddInformModel>> continuation = new TaskManager.Continuation<List<AddInformModel>>() {
				@Override
				public Object run(List<AddInformModel> result) {
					if (view != null){
						view.showAddInforms(result);
					}
					return null;
				}
			};

			new TaskManager().addTask(chainedTask).addTask(continuation).execute();
		}
	}
}
