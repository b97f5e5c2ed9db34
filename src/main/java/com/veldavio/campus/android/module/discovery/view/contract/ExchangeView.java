/*
 * Callbacks for the exchange screen: showGoods receives the goods list and showResult the
 * CommonResult of an action; toasts come from ToastView.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.discovery.model.entity.Goods;

import java.util.List;

public interface ExchangeView extends ToastView {

    void showResult(CommonResult result);

    void showGoods(List<Goods> goodsList);
}
