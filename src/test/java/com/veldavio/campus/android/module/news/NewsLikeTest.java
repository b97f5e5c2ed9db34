/*
 * Tests liking news from the detail screen's star (ivSearch) and the list of liked news under the
 * Me tab. likes() checks the backend's newsLikes table, and star() reads which drawable resource
 * the star shows, so each tap is checked both in storage and on screen. The like state travels in
 * the intent that opens the detail. Reopening a row therefore shows whether the list that sent it
 * was updated. Unliking from a detail opened through the liked-news list removes that row from the
 * list while it stays in the background.
 */
package com.veldavio.campus.android.module.news;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.me.view.MyLikeActivity;
import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.module.news.view.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NEWS-05 like and unlike a news item, ME-10 my liked news. */
public class NewsLikeTest extends NewsTestCase {

    /**
     * Returns true at the first newsLikes row whose account and news ids both match, and false
     * when none does, including an empty table.
     */
    private static boolean likes(ObjectNode account, ObjectNode news) {
        synchronized (backend) {
            for (JsonNode like : backend.table("newsLikes")) {
                if (like.get("accountId").asInt() == account.get("accountId").asInt()
                        && like.get("newsId").asInt() == news.get("newsId").asInt()) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The drawable resource the detail's star shows. */
    private static int star(NewsDetailActivity detail) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the result
        // compares directly to R.drawable ids.
        return shadowOf(((ImageView) detail.findViewById(R.id.ivSearch)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theStarLikesTheNewsOfAColumnRowAndATapAgainTakesTheLikeBack() throws Exception {
        // openNewsTab also sets the inherited me, main and controller fields that the rest of this
        // test uses.
        View tab = openNewsTab(1);
        waitFor("column pages", () -> ((ViewPager) tab.findViewById(R.id.viewPager)).getAdapter() != null);
        final RecyclerView list = (RecyclerView) column(tab, 0).getView().findViewById(R.id.rvNews);
        // Campus 1's first column lists two items newest first, so child 1 is news 1.
        waitFor("news rows", () -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        // The row only records the start request; the test takes that intent and launches the
        // detail itself.
        Intent open = shadowOf(main).getNextStartedActivity();
        ObjectNode news = backend.find("news", "newsId", "1");
        NewsDetailActivity detail = launch(open, NewsDetailActivity.class);
        assertEquals(R.drawable.icon_shoucang_news, star(detail));

        click(detail, R.id.ivSearch);
        waitForToast("成功关注新闻");
        assertTrue(likes(me, news));
        assertEquals(R.drawable.icon_shoucang_news_select, star(detail));
        // back on the list, the row opens the news as liked
        detail.finish();
        // The row is tapped again after the like, so the new intent shows the list row now carries
        // the liked state.
        list.getChildAt(1).performClick();
        detail = launch(shadowOf(main).getNextStartedActivity(), NewsDetailActivity.class);
        assertEquals(R.drawable.icon_shoucang_news_select, star(detail));

        click(detail, R.id.ivSearch);
        waitForToast("成功取消新闻关注");
        assertFalse(likes(me, news));
        assertEquals(R.drawable.icon_shoucang_news, star(detail));
    }

    @Test
    public void myLikesListTheLikedNewsLatestFirstAndAnUnlikeThereDropsTheRow() throws Exception {
        // These locals shadow the inherited me and main, because this test builds its own main
        // screen rather than calling openNewsTab.
        ObjectNode me = newStudent(1);
        ObjectNode first = newNews("新生篮球赛开赛");
        ObjectNode second = newNews("冬季长跑打卡开始");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) findText(main.findViewById(R.id.tabs), "我的").getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // second is liked after first, so as the later like it must head the list.
        for (ObjectNode news : new ObjectNode[]{first, second}) {
            NewsDetailActivity detail = launch(detailIntent(news, 1, 0), NewsDetailActivity.class);
            click(detail, R.id.ivSearch);
            waitForToast("成功关注新闻");
        }

        click(main, R.id.llMyLike);
        final MyLikeActivity mine = launch(waitForNext(main, MyLikeActivity.class), MyLikeActivity.class);
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.rvNews);
        waitFor("liked news", () -> list.getChildCount() == 2);
        assertEquals("冬季长跑打卡开始", textOf(list.getChildAt(0), R.id.tvTitle));
        assertEquals("新生篮球赛开赛", textOf(list.getChildAt(1), R.id.tvTitle));

        list.getChildAt(0).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        // From-which 2 marks a detail opened from the liked list, where the column rows send 1.
        assertEquals(2, open.getIntExtra(NewsDetailActivity.KEY_FROM_WHICH, 0));
        assertTrue(((News) open.getSerializableExtra("news")).isLikeStatus());

        NewsDetailActivity detail = launch(open, NewsDetailActivity.class);
        assertEquals(R.drawable.icon_shoucang_news_select, star(detail));
        click(detail, R.id.ivSearch);
        waitForToast("成功取消新闻关注");
        // Unliking in the detail removes the row from the background list; the adapter count is
        // awaited before children, since layout follows the adapter.
        waitFor("row dropped", () -> list.getAdapter().getItemCount() == 1);
        assertFalse(likes(me, second));
        waitFor("one row left", () -> list.getChildCount() == 1);
        assertEquals("新生篮球赛开赛", textOf(list.getChildAt(0), R.id.tvTitle));

        list.getChildAt(0).performClick();
        NewsDetailActivity last = launch(shadowOf(mine).getNextStartedActivity(), NewsDetailActivity.class);
        // No toast is awaited here; the test only waits for the adapter to reach zero rows, after
        // which the no-data view shows.
        click(last, R.id.ivSearch);
        waitFor("no row left", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.llNodata).getVisibility());

        ConnectivityManager network = (ConnectivityManager) mine.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the device look offline for the refresh that follows.
        shadowOf(network).setActiveNetworkInfo(null);
        SwipyRefreshLayout pull = (SwipyRefreshLayout) mine.findViewById(R.id.swipyRefreshLayout);
        pull.setRefreshing(true); // the user pulls down with no network
        mine.onRefresh(SwipyRefreshLayoutDirection.TOP);
        // The spinner must be turned off even though the refresh cannot reach the server.
        waitFor("the pull stopped", () -> !pull.isRefreshing());
    }
}
