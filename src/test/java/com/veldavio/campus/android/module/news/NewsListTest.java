/*
 * Tests the News tab: the column tabs and headline banner of a campus, the paged list in a column,
 * and the empty cases. Each test opens the tab for a new student of a campus through openNewsTab
 * and then polls, because columns, headlines and rows load asynchronously. Taps on rows and banner
 * images are checked through the intent recorded on the main screen. Rebuilding the activity and
 * pause/resume show that the tab loads its data again. One test adds a headline to the backend and
 * removes it in a finally block.
 */
package com.veldavio.campus.android.module.news;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.module.news.view.NewsColumnFragment;
import com.veldavio.campus.android.module.news.view.NewsDetailActivity;

import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.stub.BackendServer;

import org.junit.Test;

import cn.bingoogolapple.bgabanner.BGABanner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** NEWS-01 column tabs and headline banner, NEWS-02 the paged news list of a column. */
public class NewsListTest extends NewsTestCase {

    @Test
    public void newsTabShowsTheCampusColumnsAndItsHeadlinesInTheBanner() throws Exception {
        // Campus 1's columns appear, and a column name from campus 2 must not.
        final View tab = openNewsTab(1);
        final View tabs = tab.findViewById(R.id.tabLayout);
        waitFor("column tabs", () -> findText(tabs, "学院动态") != null);
        assertNotNull(findText(tabs, "校园要闻"));
        assertNotNull(findText(tabs, "通知公告"));
        assertNull(findText(tabs, "西湖要闻"));

        final BGABanner banner = (BGABanner) tab.findViewById(R.id.bgaBanner);
        // Campus 1 has two headlines, and a title shows beneath the banner.
        waitFor("headlines", () -> banner.getItemCount() == 2);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvTitle).getVisibility());
        banner.getItemImageView(banner.getCurrentItem()).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        int headline = ((News) detail.getSerializableExtra("news")).getNewsId();
        // The banner may have moved on by itself, so the expected id follows its current item:
        // item 0 is news 1 and any other is news 2.
        assertEquals(banner.getCurrentItem() == 0 ? 1 : 2, headline);
    }

    @Test
    public void columnListsItsNewsNewestFirstOpensOneAndPagesUntilNoMore() throws Exception {
        final View tab = openNewsTab(1);
        waitFor("column tabs", () -> findText(tab.findViewById(R.id.tabLayout), "学院动态") != null);
        NewsColumnFragment first = column(tab, 0);
        final RecyclerView list = (RecyclerView) first.getView().findViewById(R.id.rvNews);
        waitFor("news rows", () -> list.getChildCount() == 2);
        View video = list.getChildAt(0);
        assertEquals("图书馆期末延长开放时间", textOf(video, R.id.tvTitle));
        // The expected relative time is computed with the app's own formatter against now, so the
        // check holds whenever the test runs.
        assertEquals(DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate("2026-12-10 08:30:00"), new Date()),
                textOf(video, R.id.tvTime));
        assertEquals(View.VISIBLE, video.findViewById(R.id.ivPlayIcon).getVisibility());
        assertEquals("东山大学举办秋季运动会", textOf(list.getChildAt(1), R.id.tvTitle));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ivPlayIcon).getVisibility());

        list.getChildAt(1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((News) detail.getSerializableExtra("news")).getNewsId());
        // The row's position and from-which 1 travel in the intent with the news.
        assertEquals(1, detail.getIntExtra("position", -1));
        assertEquals(1, detail.getIntExtra(NewsDetailActivity.KEY_FROM_WHICH, 0));

        // A bottom pull asks for the next page; there is none, so a toast shows and the count
        // stays at 2.
        first.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitForToast("没有更多新闻了");
        assertEquals(2, list.getAdapter().getItemCount());

        // Turning the phone rebuilds the screen; the column lists its own news again.
        main = controller.recreate().get();
        final View turned = openedNewsTab();
        waitFor("column tabs again", () -> findText(turned.findViewById(R.id.tabLayout), "学院动态") != null);
        final RecyclerView again = (RecyclerView) column(turned, 0).getView().findViewById(R.id.rvNews);
        waitFor("news rows again", () -> again.getChildCount() == 2);
        assertEquals("图书馆期末延长开放时间", textOf(again.getChildAt(0), R.id.tvTitle));
    }

    @Test
    public void emptyColumnShowsNoDataAndACampusWithoutHeadlinesSaysSo() throws Exception {
        final View tab = openNewsTab(1);
        waitFor("column tabs", () -> findText(tab.findViewById(R.id.tabLayout), "学院动态") != null);
        ((View) findText(tab.findViewById(R.id.tabLayout), "学院动态").getParent()).performClick();
        final View empty = column(tab, 2).getView();
        waitFor("no news", () -> empty.findViewById(R.id.llNodata).getVisibility() == View.VISIBLE);

        // A new student of campus 2 gets a new main screen, where that campus has one column and
        // no headlines.
        final View other = openNewsTab(2);
        waitFor("its one column", () -> findText(other.findViewById(R.id.tabLayout), "西湖要闻") != null);
        waitFor("no headlines", () -> other.findViewById(R.id.tvTitle).getVisibility() == View.GONE);
        // Tapping an empty banner gives a toast instead of opening a detail.
        other.findViewById(R.id.bgaBanner).performClick();
        waitForToast("今日暂无头条");

        // a headline comes later: back on the tab, the banner shows it with its title
        ObjectNode headline = BackendServer.NODES.objectNode().put("newsId", 4);
        synchronized (backend) {
            backend.table("headlines").add(headline);
        }
        try {
            // Pausing and resuming the main screen makes the tab fetch headlines again.
            controller.pause().resume();
            final BGABanner banner = (BGABanner) other.findViewById(R.id.bgaBanner);
            waitFor("the headline", () -> banner.getItemCount() == 1);
            assertEquals(View.VISIBLE, other.findViewById(R.id.tvTitle).getVisibility());
            assertEquals("西湖理工学院迎来建校六十周年", textOf(other, R.id.tvTitle));
        } finally {
            synchronized (backend) {
                backend.table("headlines").remove(backend.table("headlines").size() - 1);
            }
        }
    }
}
