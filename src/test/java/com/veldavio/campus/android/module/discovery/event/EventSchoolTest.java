/*
 * Robolectric tests drive the official-event screens from start to finish. Each test logs in a
 * student or guest, launches EventMainActivity or a detail screen, taps views and fills the latest
 * dialog, then checks both the text on screen and the rows the backend holds.
 * SchoolEventDetailActivity is reached in two ways: openDetail taps a list card, and openAsGuest
 * builds the Intent itself from a copied backend row. enrolWith, sendComment and comment are
 * static so the other event tests can reuse them. sendComment acts on
 * ShadowDialog.getLatestDialog(), so it must follow the tap that opened a comment dialog.
 */
package com.veldavio.campus.android.module.discovery.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.discovery.model.entity.SchoolEvent;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.module.discovery.view.event.EventMainActivity;
import com.veldavio.campus.android.module.discovery.view.event.SchoolEventDetailActivity;
import com.veldavio.campus.android.module.news.view.ShareSelectActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EVENT-01 official events, EVENT-02 detail, EVENT-03 vote, EVENT-06 enrol, EVENT-07 comment, EVENT-12 share. */
public class EventSchoolTest extends EventTestCase {

    /** Logs in, opens 校园活动 on tab 学校活动 and taps the card with this title. */
    private static SchoolEventDetailActivity openDetail(String phone, String title) throws Exception {
        // Login comes before the launch so the screen loads its lists as this account.
        loginAs(phone);
        EventMainActivity main = launch(new Intent(), EventMainActivity.class);
        // waitForRow polls until a card with this title is laid out in rvOrgEvent. The click then
        // starts the detail Intent that waitForNext collects from main.
        waitForRow((RecyclerView) main.findViewById(R.id.rvOrgEvent), title).performClick();
        // The detail is launched from the Intent the click produced, so it receives exactly the
        // extras the list passed.
        return launch(waitForNext(main, SchoolEventDetailActivity.class), SchoolEventDetailActivity.class);
    }

    /** A guest has no campus, so no list: the detail screen as a card would open it, built from the stand-in's row. */
    private static SchoolEventDetailActivity openAsGuest(String phone, int actId) {
        loginAs(phone);
        SchoolEvent event;
        synchronized (backend) {
            // deepCopy keeps the put below from changing the backend's own row. The key is passed
            // as a string, for example actId 7 becomes "7".
            com.fasterxml.jackson.databind.node.ObjectNode row = backend.find("officialEvents", "actId", "" + actId).deepCopy();
            // Forcing NOTIN overrides any joinStatus in the copied row, so the guest opens the
            // event as not joined.
            row.put("joinStatus", "NOTIN");
            event = JsonUtil.parseObject(row.toString(), SchoolEvent.class);
        }
        // The extras are the parsed event under schoolEvent and position 0, the same names a list
        // card uses.
        return launch(new Intent().putExtra("schoolEvent", event).putExtra("position", 0), SchoolEventDetailActivity.class);
    }

    /**
     * This condition for waitFor turns true once the view with this id shows exactly this text.
     * That lets a test wait for a label such as 评论(1) after an asynchronous send.
     */
    private static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(textOf(activity, id));
            }
        };
    }

    /** Types into the comment dialog that btnComment or a reply icon opened, and sends. */
    /** Taps 我要报名 and sends the message of the enrol dialog. */
    static void enrolWith(android.app.Activity detail, String message) {
        // Tapping tvState opens the enrol dialog, which Robolectric then records as the latest
        // dialog.
        click(detail, R.id.tvState);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) dialog.findViewById(R.id.etReason)).setText(message);
        // llSave sends the typed reason. Callers then wait for the toast instead of assuming the
        // request finished.
        dialog.findViewById(R.id.llSave).performClick();
    }

    /**
     * This fills and sends whatever dialog was shown last. The caller must first tap btnComment or
     * a row's ivComment so that the comment dialog is the latest one.
     */
    static void sendComment(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) dialog.findViewById(R.id.etInput)).setText(text);
        dialog.findViewById(R.id.tvSend).performClick();
    }

    /**
     * Returns the eventComments row whose comment equals this text; the offline test relies on
     * null when none matches. The tests use distinct texts so the match is unambiguous.
     */
    static JsonNode comment(String text) {
        synchronized (backend) {
            return backend.find("eventComments", "comment", text);
        }
    }

    /**
     * A fresh student sees seeded event 1 in the official list but not 西湖理工运动会. On its detail the
     * student can enrol, sees the comments, and no vote card is shown.
     */
    @Test
    public void campusEventsOpenOnTheirDetailWithStateAndComments() throws Exception {
        loginAs(newStudent());
        EventMainActivity main = launch(new Intent(), EventMainActivity.class);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rvOrgEvent);
        View card = waitForRow(list, "校园十佳歌手大赛");
        // The card shows the start and end as month.day, joined by a dash.
        assertEquals("05.01-05.20", textOf(card, R.id.tvEventTime));
        assertNull(rowWith(list, "西湖理工运动会"));
        card.performClick();
        SchoolEventDetailActivity detail = launch(waitForNext(main, SchoolEventDetailActivity.class),
                SchoolEventDetailActivity.class);
        assertEquals("我要报名", textOf(detail, R.id.tvState));
        // The expected number is counted from the backend's eventComments rows for actId 1. Seeded
        // comments therefore change both sides of this check alike.
        assertEquals("评论(" + countComments(1) + ")", textOf(detail, R.id.tvCommentNum));
        waitForRow((RecyclerView) detail.findViewById(R.id.lvComment), "期待今年的比赛！");
        assertEquals(View.GONE, detail.findViewById(R.id.cvVote).getVisibility());
    }

    /**
     * Counts eventComments rows of one event. path().asInt() reads a missing actId as 0, so such a
     * row never matches a positive id.
     */
    private static int countComments(int actId) {
        synchronized (backend) {
            int count = 0;
            for (JsonNode row : backend.table("eventComments")) {
                count += row.path("actId").asInt() == actId ? 1 : 0;
            }
            return count;
        }
    }

    /**
     * A student enrols in a new event, then posts a comment and a reply to it, and every step is
     * checked in the backend too.
     */
    @Test
    public void studentEnrolsCommentsAndReplies() throws Exception {
        String phone = newStudent();
        // The new event is created on top of the list, with allowVote false and chat group
        // hxact-ball.
        int actId = addOfficialEvent("篮球联赛报名", false, "hxact-ball");
        SchoolEventDetailActivity detail = openDetail(phone, "篮球联赛报名");
        assertEquals("评论(0)", textOf(detail, R.id.tvCommentNum));
        enrolWith(detail, "我打过校队");
        // The enrolment is pending: the button reads 审核中..., and the member row holds APPLYED
        // together with the message typed in the dialog.
        waitForToast("成功报名，审核中，请等待");
        assertEquals("审核中...", textOf(detail, R.id.tvState));
        assertEquals("APPLYED", membership(actId, phone).path("joinStatus").asText());
        assertEquals("我打过校队", membership(actId, phone).path("message").asText());
        // Enrolling also writes a joinevent entry to this account's score history.
        assertTrue(earned(phone, "joinevent"));

        click(detail, R.id.btnComment);
        sendComment("几号开赛？");
        // The count label changes only after the send returns, so it is polled instead of read
        // once.
        waitFor("comment count", shows(detail, R.id.tvCommentNum, "评论(1)"));
        JsonNode top = comment("几号开赛？");
        assertEquals(actId, top.path("actId").asInt());
        // parentId 0 marks a top-level comment. The reply below must carry this comment's
        // commentId instead.
        assertEquals(0, top.path("parentId").asInt());
        View row = waitForRow((RecyclerView) detail.findViewById(R.id.lvComment), "几号开赛？");
        // ivComment on the comment's row opens the reply dialog that sendComment then fills.
        row.findViewById(R.id.ivComment).performClick();
        sendComment("下周一");
        waitFor("reply count", shows(detail, R.id.tvCommentNum, "评论(2)"));
        assertEquals(top.path("commentId").asInt(), comment("下周一").path("parentId").asInt());
    }

    @Test
    public void aCommentThatFailsOfflineCanBeSentAgain() throws Exception {
        String phone = newStudent();
        addOfficialEvent("辩论赛", false, "");
        loginAs(phone);
        EventMainActivity main = launch(new Intent(), EventMainActivity.class);
        waitForRow((RecyclerView) main.findViewById(R.id.rvOrgEvent), "辩论赛").performClick();
        Intent open = waitForNext(main, SchoolEventDetailActivity.class);
        // The active network is saved, then cleared before the detail launches so the screen
        // starts offline. The saved value is put back later in the test.
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // opened with no network, so its comments do not load either
        final SchoolEventDetailActivity detail = launch(open, SchoolEventDetailActivity.class);
        // The detail's own load is the first action to show the no-network toast.
        waitForToast("当前无可用网络连接, 请检查网络设置");
        // On a phone, an exception escaping any thread ends the app.
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crash[0] = e;
            }
        });
        // Sending while offline shows the same toast and must store nothing.
        click(detail, R.id.btnComment);
        sendComment("正方加油");
        waitForToast("当前无可用网络连接, 请检查网络设置");
        // The send view is taken from that same dialog, which must stay open and make tvSend
        // enabled again after the failed attempt.
        final View send = ShadowDialog.getLatestDialog().findViewById(R.id.tvSend);
        try {
            waitFor("send enabled again", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return send.isEnabled();
                }
            });
            // This is checked only after the wait, once the failed send has run its course on
            // whatever thread it used.
            assertNull("the app crashed", crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // A null result proves that nothing reached eventComments.
        assertNull(comment("正方加油"));
        // With the network restored, sending the same text again succeeds and the count becomes
        // 评论(1).
        shadowOf(network).setActiveNetworkInfo(online);
        click(detail, R.id.btnComment);
        sendComment("正方加油");
        waitFor("comment count", shows(detail, R.id.tvCommentNum, "评论(1)"));
    }

    /**
     * Each account may vote only once. A guest is refused voting, enrolling and commenting, each
     * with its own toast.
     */
    @Test
    public void oneVotePerAccountAndGuestsNeitherVoteEnrolNorComment() throws Exception {
        String phone = newStudent();
        int actId = addOfficialEvent("十佳班级投票", true, "");
        synchronized (backend) {
            // Two vote items are added to the new event. nextId gives each item a fresh itemId.
            for (String name : new String[]{"计科一班", "英语二班"}) {
                com.fasterxml.jackson.databind.node.ObjectNode item = backend.table("eventVoteItems").addObject();
                item.put("itemId", backend.nextId("eventVoteItems", "itemId"));
                item.put("actId", actId);
                item.put("name", name);
                item.put("avatar", "");
                item.put("dptName", "学院");
            }
        }
        SchoolEventDetailActivity detail = openDetail(phone, "十佳班级投票");
        RecyclerView votes = (RecyclerView) detail.findViewById(R.id.rvVote);
        View first = waitForRow(votes, "计科一班");
        // A new item starts at zero votes, and tapping its count casts a vote.
        assertEquals("0", textOf(first, R.id.tvNum));
        first.findViewById(R.id.tvNum).performClick();
        waitForToast("成功投票，谢谢您的参与");
        assertEquals("已投票", textOf(waitForRow(votes, "计科一班"), R.id.tvState));
        // A second vote, this time for the other item, is refused. Afterwards this account has
        // exactly one eventVotes row.
        rowWith(votes, "英语二班").findViewById(R.id.tvNum).performClick();
        waitForToast("已投票，不能再投");
        assertEquals(1, votesOf(phone));

        String guest = newGuest();
        // A guest cannot reach the list, so the detail is opened straight from the event's backend
        // row.
        detail = openAsGuest(guest, actId);
        waitForRow((RecyclerView) detail.findViewById(R.id.rvVote), "英语二班").findViewById(R.id.tvNum).performClick();
        waitForToast("游客不能参与投票，请先验证身份");
        assertEquals(0, votesOf(guest));
        // Event 1 is reopened as a guest to try the enrol and comment buttons.
        detail = openAsGuest(guest, 1);
        click(detail, R.id.tvState);
        waitForToast("游客不能参加活动，请先验证身份");
        click(detail, R.id.btnComment);
        waitForToast("游客不能发布评论，请先验证身份");
        // No eventMembers row was written for the guest.
        assertNull(membership(1, guest));
    }

    /**
     * Counts the eventVotes rows cast by this account. idOf is looked up again for each row,
     * inside the same lock.
     */
    private static int votesOf(String phone) {
        synchronized (backend) {
            int count = 0;
            for (JsonNode row : backend.table("eventVotes")) {
                count += row.path("accountId").asInt() == idOf(phone) ? 1 : 0;
            }
            return count;
        }
    }

    /**
     * ivShare hands the share link of event 1 to ShareSelectActivity. Choosing the 微信 icon reports
     * success and records the shareact score.
     */
    @Test
    public void sharingAnEventEarnsTheShareScore() throws Exception {
        String phone = newStudent();
        SchoolEventDetailActivity detail = openDetail(phone, "校园十佳歌手大赛");
        click(detail, R.id.ivShare);
        Intent intent = waitForNext(detail, ShareSelectActivity.class);
        // The link carries the event's actId, here id=1.
        assertEquals("http://share-host.example:21330/sharingactivity.html?id=1", intent.getStringExtra("shareLink"));
        ShareSelectActivity share = launch(intent, ShareSelectActivity.class);
        click(share, R.id.iv_share_weixin);
        waitForToast("微信 分享成功");
        // The score row is polled because it may land after the toast. The lambda can capture
        // phone because it is effectively final.
        waitFor("share score", () -> earned(phone, "shareact"));
        // The account row still exists after the share.
        assertNotNull(backend.find("accounts", "phoneNumber", phone));
    }
}
