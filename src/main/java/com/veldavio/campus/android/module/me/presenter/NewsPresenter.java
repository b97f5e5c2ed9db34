/*
 * Fetches one page of the signed-in user's liked News through LikeModel.getMyLikes and shows it on
 * the attached NewsListView. loadPage passes pageNum and pageSize unchanged to the model. With an
 * empty stored token it only reports an error; otherwise it runs a fetch step followed by a
 * continuation that calls showNews. Fetch failures are shown on the view according to their
 * exception type and then rethrown.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.LikeModel;
import com.veldavio.campus.android.module.me.view.contract.NewsListView;
import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class NewsPresenter extends BasePresenter<NewsListView>{

	private LikeModel model;

	public NewsPresenter(NewsListView view) {
		this.attachView(view);
		this.model = new LikeModel();
	}

	/**
	 * pageNum and pageSize are final because the anonymous task captures them. There is no range
	 * check here, so values such as 0 or negatives reach the model as given.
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
				public List<News> run(Object lastResult) throws IOException, NetworkException, TaskException {
					try {
						return model.getMyLikes(pageNum, pageSize, accessToken);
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

			TaskManager.Continuation<List<News>> continuation = new TaskManager.Continuation<List<News>>() {
				@Override
				public Object run(List<News> result) {
					if (view != null){
						view.showNews(result);
					}
					return null;
				}
			};

			new TaskManager().addTask(chainedTask).addTask(continuation).execute();
		}
	}
}
