/*
 * Fetches one page of the user's exchanged goods and hands the list to a GoodsListView. loadGoods
 * first reads the stored access token and stops with an error on the view if the token is empty.
 * Otherwise it chains two tasks: a request that calls ExchangeModel with page, pageSize and the
 * token, and a callback that passes the returned list to showGoods. Failures from the model are
 * reported on the view according to exception type and then rethrown.
 */
package com.veldavio.campus.android.module.me.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.Goods;
import com.veldavio.campus.android.module.me.model.ExchangeModel;
import com.veldavio.campus.android.module.me.view.contract.GoodsListView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class GoodsPresenter extends BasePresenter<GoodsListView> {
    /**
     * Created once in the constructor and reused by every loadGoods call.
     */
    private ExchangeModel model;

    public GoodsPresenter(GoodsListView view) {
        attachView(view);
        model = new ExchangeModel();
    }

    public void loadGoods(final int page, final int pageSize) {
        // A missing preference yields the empty-string default, so an absent token and an empty
        // token are both caught by the check below.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null)
                view.showError("\u7f3a\u5c11\u4e2a\u4eba\u8d44\u6599\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
            return;
        }
        // page, pageSize and token are declared final so that this anonymous task can capture
        // them.
        TaskManager.ChainedTask request = new TaskManager.ChainedTask() {
            @Override
            public Object run(Object param) throws IOException, NetworkException, TaskException {
                try {
                    return model.getMyExchangeGoods(page, pageSize, token);
                } catch (NetworkException e) {
                    if (view != null)
                        view.showMessage(e.getMessage());
                    throw e;
                } catch (IOException e) {
                    if (view != null)
                        view.showWarning(e.getMessage());
                    throw e;
                } catch (TaskException e) {
                    if (view != null)
                        view.showError(e.getMessage());
                    throw e;
                }
            }
        };
        TaskManager.Continuation callback = new TaskManager.Continuation<List<Goods>>() {
            @Override
            public Object run(List<Goods> goods) {
                if (view != null)
                    view.showGoods(goods);
                return null;
            }
        };
        new TaskManager().addTask(request).addTask(callback).execute();
    }
}
