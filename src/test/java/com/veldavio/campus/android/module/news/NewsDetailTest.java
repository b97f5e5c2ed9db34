/*
 * Tests the news detail screen, launched with the same intent a column row sends (built by
 * detailIntent). Each test polls with waitFor, because the screen loads its comments, replies and
 * score credits asynchronously. Posted comments and replies, like reads and shares, are checked
 * against the backend's tables through the live account and news nodes. The first test covers
 * reading, the second covers commenting and replying, and the third covers a guest being refused.
 * In the last test the share button stays disabled until the share screen's result is handed back
 * to the detail.
 */
package com.veldavio.campus.android.module.news;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.news.view.NewsDetailActivity;
import com.veldavio.campus.android.module.news.view.ShareSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NEWS-03 read a news item, NEWS-04 comment and reply (for score), NEWS-06 share it. */
public class NewsDetailTest extends NewsTestCase {

    /** The account's score rows for this action. */
    private static int scoreRows(ObjectNode account, String actionType) {
        // Counts the scoreHistory rows for one account and one action under the backend's lock,
        // the lock the tables' edits in these tests also take; the count is 0 when no row matches.
        synchronized (backend) {
            int rows = 0;
            for (JsonNode row : backend.table("scoreHistory")) {
                // Account ids are compared as ints, so any node of the same account matches, not
                // only the node that was passed in.
                if (row.get("accountId").asInt() == account.get("accountId").asInt()
                        && row.get("actionType").asText().equals(actionType)) {
                    rows++;
                }
            }
            return rows;
        }
    }

    @Test
    public void detailShowsTheNewsItsPageAndCommentsWithRepliesAndEarnsTheReadScore() throws Exception {
        // newStudent also signs this student in, so the read score below is credited to this
        // account.
        final ObjectNode me = newStudent(1);
        ObjectNode row = backend.find("news", "newsId", "1");
        // fromWhich 1 and position 1 match what a column row sends for news 1, the second row of
        // its list.
        final NewsDetailActivity detail = launch(detailIntent(row, 1, 1), NewsDetailActivity.class);
        final View screen = detail.getWindow().getDecorView();
        assertNotNull(findText(screen, "新闻详情"));
        assertEquals("东山大学举办秋季运动会", textOf(detail, R.id.tvNewsTitle));
        assertEquals("2026-10-20 09:00:00", textOf(detail, R.id.tvTime));
        // The expected count comes from the seeded row, so the check follows whatever commentCount
        // the backend holds.
        assertEquals("评论(" + row.get("commentCount").asInt() + ")", textOf(detail, R.id.tvCommentNum));
        assertEquals(row.get("contentUrl").asText(),
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.videoPlayer).getVisibility());
        // Comments and their replies arrive after the page, so each is polled for rather than
        // asserted at once.
        waitFor("comments", () -> findText(screen, "加油！") != null);
        assertNotNull(findText(screen, "小明"));
        waitFor("reply", () -> findText(screen, "同学们注意安全") != null);
        assertNotNull(findText(screen, "李老师:"));
        // me is the backend's own account node, so once one readnews row exists its score field
        // already reads 1 without a new lookup.
        waitFor("read score", () -> scoreRows(me, "readnews") == 1);
        assertEquals(1, me.get("score").asInt());

        // News 2 carries a video, so the player shows, while news 1 above keeps it GONE.
        NewsDetailActivity video = launch(detailIntent(backend.find("news", "newsId", "2"), 1, 0), NewsDetailActivity.class);
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoPlayer).getVisibility());
    }

    @Test
    public void commentGoesOnTopAndAReplyUnderItsCommentEachCounted() throws Exception {
        ObjectNode me = newStudent(1);
        // newNews puts the item in a column the app never lists and sets commentCount 0, so this
        // test starts with no comments and the no-data view.
        ObjectNode row = newNews("食堂新增清真窗口");
        final NewsDetailActivity detail = launch(detailIntent(row, 1, 0), NewsDetailActivity.class);
        final View screen = detail.getWindow().getDecorView();
        waitFor("no comments yet", () -> detail.findViewById(R.id.llNodata).getVisibility() == View.VISIBLE);

        click(detail, R.id.btnComment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView input = (TextView) dialog.findViewById(R.id.etInput);
        assertEquals("我来聊一句", input.getHint().toString());
        // Sending with empty input gives a toast and posts nothing; the dialog stays usable for
        // the next send.
        dialog.findViewById(R.id.tvSend).performClick();
        waitForToast("评论内容不能为空");
        input.setText("味道不错");
        dialog.findViewById(R.id.tvSend).performClick();
        // The header count goes from 0 to 1 once the comment is accepted, and the dialog closes.
        waitFor("comment counted", () -> "评论(1)".equals(textOf(detail, R.id.tvCommentNum)));
        assertFalse(dialog.isShowing());
        waitFor("comment shown", () -> findText(screen, "味道不错") != null);
        JsonNode comment = backend.find("newsComments", "comment", "味道不错");
        assertEquals(row.get("newsId").asInt(), comment.get("newsId").asInt());
        assertEquals(me.get("accountId").asInt(), comment.get("accountId").asInt());
        // parentId 0 marks a top-level comment.
        assertEquals(0, comment.get("parentId").asInt());

        RecyclerView list = (RecyclerView) detail.findViewById(R.id.lvNewsComment);
        // The newest comment sits at child 0; its reply icon points the same dialog at that
        // comment, so the hint names its author, here this student.
        list.getChildAt(0).findViewById(R.id.ivComment).performClick();
        assertEquals("回复 " + me.get("nickname").asText(), input.getHint().toString());
        input.setText("同意，还便宜");
        dialog.findViewById(R.id.tvSend).performClick();
        waitFor("reply counted", () -> "评论(2)".equals(textOf(detail, R.id.tvCommentNum)));
        waitFor("reply shown", () -> findText(screen, "同意，还便宜") != null);
        JsonNode reply = backend.find("newsComments", "comment", "同意，还便宜");
        // The reply's parentId is the comment's commentId, which is how it nests under that
        // comment.
        assertEquals(comment.get("commentId").asInt(), reply.get("parentId").asInt());
        // The backend's news node counted both posts, 0 + 1 + 1 = 2.
        assertEquals(2, row.get("commentCount").asInt());
        // the day's first comment earns the comment score, once
        assertEquals(1, scoreRows(me, "comment"));

        // read again from the server: the reply sits under its comment
        final NewsDetailActivity again = launch(detailIntent(row, 1, 0), NewsDetailActivity.class);
        // A newly launched screen fetches comments again, so the reply seen here comes from the
        // server rather than from the previous screen's list.
        waitFor("reply from the server", () -> findText(again.getWindow().getDecorView(), "同意，还便宜") != null);
        assertEquals("评论(2)", textOf(again, R.id.tvCommentNum));
    }

    @Test
    public void aGuestMayReadButNotComment() throws Exception {
        // A guest phone has no verified identity, so comment posting is refused before any dialog
        // opens.
        loginAs(newGuest());
        NewsDetailActivity detail = launch(detailIntent(newNews("校园网维护通知"), 1, 0), NewsDetailActivity.class);
        click(detail, R.id.btnComment);
        waitForToast("游客不能发布评论，请先验证身份");
        // Passes whether no dialog was ever created or the latest one is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareToQqEarnsTheShareScoreAndReturnsToTheDetail() throws Exception {
        final ObjectNode me = newStudent(1);
        ObjectNode row = backend.find("news", "newsId", "1");
        NewsDetailActivity detail = launch(detailIntent(row, 1, 1), NewsDetailActivity.class);
        // The read credit is awaited first, so the score is 1 before sharing and 3 after it,
        // meaning the share adds 2.
        waitFor("read score", () -> scoreRows(me, "readnews") == 1);
        click(detail, R.id.ivAdd);
        // The share button turns off as soon as it is tapped, and the last line shows it comes
        // back only when the share result is delivered.
        assertFalse(detail.findViewById(R.id.ivAdd).isEnabled());
        Intent intent = waitForNext(detail, ShareSelectActivity.class);
        assertEquals(row.get("newsId").asInt(), intent.getIntExtra("shareId", 0));
        assertEquals(row.get("shareLink").asText(), intent.getStringExtra("shareLink"));

        // The share screen is built from the exact intent the detail sent, so it receives shareId
        // and shareLink as checked above.
        ActivityController<ShareSelectActivity> controller = Robolectric.buildActivity(ShareSelectActivity.class, intent).setup();
        ShareSelectActivity share = controller.get();
        // Idling two seconds of main-looper time lets delayed work on the share screen run before
        // the icons are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, share.findViewById(R.id.iv_share_weibo).getVisibility());
        click(share, R.id.iv_share_qq);
        waitForToast("QQ 分享成功");
        waitFor("share score", () -> scoreRows(me, "sharenews") == 1);
        assertEquals(3, me.get("score").asInt());
        // A second idle lets the share screen finish itself after the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(share.isFinishing());
        assertEquals(40000, shadowOf(share).getResultCode());

        // The share screen's result code is fed back to the detail by hand, since Robolectric does
        // not route it between the two activities.
        shadowOf(detail).receiveResult(intent, shadowOf(share).getResultCode(), null);
        assertTrue(detail.findViewById(R.id.ivAdd).isEnabled());
    }
}
