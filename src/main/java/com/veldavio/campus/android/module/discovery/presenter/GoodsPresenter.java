/*
 * Lists exchangeable goods page by page and exchanges points for one item, both through
 * ScoreExchangeRemote, reporting to an ExchangeView. loadGoods and exchangeGoods share one flow.
 * They read the stored access token and show a re-login error if it is empty. Otherwise they run a
 * task that calls the remote, followed by a continuation that passes the result to the view. The
 * goods list goes to showGoods and the exchange's CommonResult goes to showResult. In both
 * methods, remote failures are shown by exception type through the same three view methods and
 * then rethrown.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.ScoreExchangeRemote;
import com.veldavio.campus.android.module.discovery.model.entity.Goods;
import com.veldavio.campus.android.module.discovery.view.contract.ExchangeView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * 商品 present
 *
 */
public class GoodsPresenter extends BasePresenter<ExchangeView> {

    /**
     * Shared by loadGoods and exchangeGoods and created once in the constructor.
     */
    private ScoreExchangeRemote goodsModel;

    public GoodsPresenter(ExchangeView view) {
        attachView(view);
        goodsModel = new ScoreExchangeRemote();
    }

    /**
     * 商品列表
     * @param page
     * @param pageSize
     */
    public void loadGoods(final int page, final int pageSize) {
        // page and pageSize are passed through unchanged. No range check happens here, so values
        // such as zero or negative numbers reach listGoods as given.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");

        // With an empty token the view gets the re-login error and no request is sent.
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object o) throws IOException, NetworkException, TaskException {
                    try {
                        // The argument order is page, pageSize, token. It has to match listGoods's
                        // parameter order, since all are passed positionally.
                        return goodsModel.listGoods(page, pageSize,token);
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
            // List<Goods> has to agree with what listGoods returns. run returns Object, so the
            // compiler does not link the two types.
            TaskManager.Continuation<List<Goods>> continuation = new TaskManager.Continuation<List<Goods>>() {
                @Override
                public Object run(List<Goods> list) {
                    // The list is handed to showGoods as returned. Combining it with earlier
                    // pages, if that is needed, is up to the view.
                    if (view != null) {
                        view.showGoods(list);
                    }
                    return null;
                }
            };

            // The task runs before the continuation, so the continuation receives the list that
            // listGoods returned.
            new TaskManager()
                    .addTask(task)
                    .addTask(continuation)
                    .execute();
        }
    }

    /**
     * 积分兑换
     * @param goodsId
     */
    public void exchangeGoods(final int goodsId) {

        // The token is read at call time and captured for the task, the same as in loadGoods.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");

        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask task = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object o) throws IOException, NetworkException, TaskException {
                    // The failure channels match loadGoods. The exception is rethrown, so
                    // showResult is reached only through the continuation.
                    try {
                        // goodsId goes to the remote with no check in this presenter.
                        return goodsModel.exchangeGoods(goodsId,token);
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
            // CommonResult must match what the remote's exchangeGoods returns, because the task's
            // Object result is not type-checked against it.
            TaskManager.Continuation<CommonResult> continuation = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult commonResult) {
                    if (view != null) {
                        view.showResult(commonResult);
                    }
                    return null;
                }
            };

            // Each exchange builds a new TaskManager, so nothing in this presenter prevents two
            // overlapping exchanges for the same goodsId.
            new TaskManager()
                    .addTask(task)
                    .addTask(continuation)
                    .execute();
        }
    }


}
