package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.Goods;

import java.util.List;

/**
 * Description :  displays a list of data
 */
public interface GoodsListView extends ToastView {

    /**
     * displays a list of goods
     *
     * @param data
     */
    void showGoods(List<Goods> data);
}
