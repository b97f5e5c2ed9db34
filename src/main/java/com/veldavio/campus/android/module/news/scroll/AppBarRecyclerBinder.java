/*
 * Keeps a refresh container's enabled state in step with an AppBarLayout and a RecyclerView.
 * Offset changes from the app bar update two flags, expanded and collapsed, through ScrollHelper;
 * list scroll events reuse the last stored flags. After either event the same method recomputes
 * whether the refresh layout is enabled. The constructor registers both listeners only when all
 * three views are non-null, so with a null view the refresh layout is never touched.
 */
package com.veldavio.campus.android.module.news.scroll;

import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class AppBarRecyclerBinder extends RecyclerView.OnScrollListener implements AppBarLayout.OnOffsetChangedListener{

    private ViewGroup refreshLayout;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    /**
     * Starts true, so list scrolls before the first offset event treat the bar as fully expanded.
     */
    private boolean appBarExpanded = true;
    private boolean appBarCollapsed;

    public AppBarRecyclerBinder(AppBarLayout appBarLayout,
                                ViewGroup refreshLayout, RecyclerView recyclerView) {
        this.appBarLayout = appBarLayout;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        bindListeners();
    }

    private void bindListeners() {
        if (appBarLayout != null && recyclerView != null && refreshLayout != null){
            appBarLayout.addOnOffsetChangedListener(this);
            recyclerView.addOnScrollListener(this);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
        super.onScrollStateChanged(recyclerView, state);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        updateRefreshEnabled();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 or more counts as expanded, and collapsed means the absolute offset
        // equals the total scroll range, as with range 300 and offset -300. Any offset in between
        // leaves both flags false.
        appBarExpanded = ScrollHelper.isExpanded(verticalOffset);
        appBarCollapsed = ScrollHelper.isCollapsed(appBarLayout, verticalOffset);
        updateRefreshEnabled();
    }

    private void updateRefreshEnabled() {
        if (recyclerView == null || appBarLayout == null || refreshLayout == null){
            return;
        }
        // -1 asks whether the list can still scroll toward its start, and 1 whether it can still
        // scroll toward its end.
        boolean scrollUp = ViewCompat.canScrollVertically(recyclerView, -1);
        boolean scrollDown = ViewCompat.canScrollVertically(recyclerView, 1);
        // When the list cannot scroll either way, the else branch enables refresh only while the
        // bar is expanded.
        if (scrollUp || scrollDown){ //区域图上有滑动
            // Neither flag set means the bar sits part way, and in that case refresh is switched
            // off.
            if (!appBarExpanded && !appBarCollapsed){
                //中间状态
                refreshLayout.setEnabled(false);
            }else{
                 // With the bar expanded and the list at its top, the outer else enables refresh.
                 // Otherwise refresh is enabled only when the bar is collapsed and the list cannot
                 // scroll further down; for example collapsed with scrollDown false gives enabled,
                 // and collapsed with scrollDown true gives disabled.
                 if (scrollUp || !appBarExpanded) {
                    if (appBarCollapsed && !scrollDown){
                        //已折叠 && 无法往下滚
                        refreshLayout.setEnabled(true);
                    }else {
                        refreshLayout.setEnabled(false);
                    }
                } else {
                    refreshLayout.setEnabled(true);
                }
            }
        }else{
            //区域图上无滑动时，以 appBar 是否已展开来判断
            refreshLayout.setEnabled(appBarExpanded);
        }
    }
}
