package com.veldavio.campus.android.module.news.scroll;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;

public class ScrollHelper {

    /**
     * 判断 appBar 是否展开
     *
     * @param offset appBar 偏移量
     */
    public static boolean isExpanded(int offset) {
        return offset >= 0;
    }

    /**
     * 判断 appBar 是否折叠
     *
     * @param appBarLayout appBar.
     * @param offset       appBar 偏移量
     */
    public static boolean isCollapsed(AppBarLayout appBarLayout, int offset) {
        return appBarLayout.getTotalScrollRange() == Math.abs(offset);
    }

    /**
     * 判断 recyclerView 是否处于底部
     *
     * @param recyclerView 对应的 recyclerView
     */
    public static boolean isAtBottom(RecyclerView recyclerView) {
        if (recyclerView != null) {
            return (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()) >=
                    recyclerView.computeVerticalScrollRange();
        }
        return false;
    }

    /**
     * 判断 recyclerView 是否处于顶部
     *
     * @param recyclerView 对应的 recyclerView
     */
    public static boolean isAtTop(RecyclerView recyclerView) {
        return recyclerView.computeVerticalScrollOffset() <= 0;
    }
}
