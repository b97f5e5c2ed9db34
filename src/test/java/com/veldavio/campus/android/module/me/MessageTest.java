/*
 * Tests the message screen's two tabs: replies to the user's comments, and system messages. Each
 * test logs in and launches the screen. Reply data is added straight into backend tables under the
 * backend lock, with parentId linking a reply to the comment it answers. Rows are read by binding
 * the tab list's adapter directly, so any position can be checked. Each tab's view is found
 * through the fragment class that shows it.
 */
package com.veldavio.campus.android.module.me;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.AppTestCase;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.me.view.message.MessageActivity;
import com.veldavio.campus.android.module.me.view.message.ReplyMsgFragment;
import com.veldavio.campus.android.module.me.view.message.SystemMsgFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ME-07 replies to my comments, ME-08 system messages. */
public class MessageTest extends AppTestCase {

    private static MessageActivity openMessages(String phone) {
        // The login must come first, because the screen chooses its tabs from the logged-in
        // account.
        loginAs(phone);
        return launch(new Intent(), MessageActivity.class);
    }

    /** The view of the tab showing this fragment class. */
    private static View tabView(MessageActivity messages, Class<? extends Fragment> type) {
        // Only fragments already attached to the screen are searched, so a tab that was never
        // created is not found.
        for (Fragment fragment : messages.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Throwing here fails the test with the missing tab's name, instead of a null error later.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Row i of the tab's list, bound as the list shows it. */
    @SuppressWarnings("unchecked")
    private static View row(View tab, int i) {
        // Both tabs are read through the same list id, rvOrgEvent.
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.rvOrgEvent);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder is created and bound for the position, so the row exists whether or not the
        // list has laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static int rows(View tab) {
        // The count comes from the adapter rather than from the list's children, which match only
        // laid-out rows.
        return ((RecyclerView) tab.findViewById(R.id.rvOrgEvent)).getAdapter().getItemCount();
    }

    /** Adds a comment row to a part's comment table; returns its commentId. */
    private static int comment(String table, String itemField, int itemId, int accountId, String text, int parentId,
                               String time) {
        synchronized (backend) {
            // Ids come from nextId on the table's commentId column, so every added comment gets a
            // new id.
            int id = backend.nextId(table, "commentId");
            ObjectNode row = backend.table(table).addObject();
            row.put("commentId", id);
            row.put(itemField, itemId);
            row.put("accountId", accountId);
            row.put("comment", text);
            row.put("commentTime", time);
            // parentId 0 marks a top-level comment; any other value is the commentId being replied
            // to.
            row.put("parentId", parentId);
            return id;
        }
    }

    private static int item(String table, String idField, String title) {
        synchronized (backend) {
            // The new row holds only the id and title, which is all the reply rows show of the
            // item.
            int id = backend.nextId(table, idField);
            backend.table(table).addObject().put(idField, id).put("title", title);
            return id;
        }
    }

    @Test
    public void repliesToMyCommentsOnNewsEventsAndHelpAreListedNewestFirst() throws Exception {
        // newGuest returns a phone number. The account row is looked up by it and switched to
        // STUDENT so the replies tab exists.
        ObjectNode account = backend.find("accounts", "phoneNumber", newGuest());
        account.put("role", "STUDENT");
        int me = account.get("accountId").asInt();
        int event = item("officialEvents", "actId", "校园歌手大赛");
        int question = item("helpQuestions", "questionId", "哪里可以打印？");
        // My comment on news 1 is replied to twice: once by account 2 and once by me. Only the
        // reply from account 2 is expected to become a row.
        int onNews = comment("newsComments", "newsId", 1, me, "我也去", 0, "2026-10-20 11:00:00");
        comment("newsComments", "newsId", 1, 2, "欢迎！", onNews, "2026-10-21 09:00:00");
        comment("newsComments", "newsId", 1, me, "一定到", onNews, "2026-10-21 10:00:00");
        // The event and the help question each get one reply from another account. That makes
        // three rows in all: help, then event, then news, newest first.
        int onEvent = comment("eventComments", "actId", event, me, "几点开始？", 0, "2026-10-22 08:00:00");
        comment("eventComments", "actId", event, 2, "晚上七点", onEvent, "2026-10-23 09:00:00");
        int onHelp = comment("helpComments", "questionId", question, me, "图书馆吧", 0, "2026-10-24 08:00:00");
        comment("helpComments", "questionId", question, 1, "图书馆周末不开", onHelp, "2026-10-25 09:00:00");

        MessageActivity messages = openMessages(account.get("phoneNumber").asText());
        final View replies = tabView(messages, ReplyMsgFragment.class);
        waitFor("replies", () -> rows(replies) == 3);
        View help = row(replies, 0);
        // Account 1, the seeded user, is shown by nickname as the author of the help reply.
        assertEquals("小明", textOf(help, R.id.tvName));
        assertEquals("图书馆周末不开", textOf(help, R.id.tvComment));
        // The item line is a part prefix (帮帮, 活动 or 新闻), then a full-width colon, then the item's
        // title.
        assertEquals("帮帮：哪里可以打印？", textOf(help, R.id.tvNews));
        assertEquals("我：图书馆吧", textOf(help, R.id.tvMyComment));
        // tvTime shows the month and day of the reply's commentTime.
        assertEquals("10-25", textOf(help, R.id.tvTime));
        assertEquals("活动：校园歌手大赛", textOf(row(replies, 1), R.id.tvNews));
        View news = row(replies, 2);
        assertEquals("李老师", textOf(news, R.id.tvName));
        assertEquals("欢迎！", textOf(news, R.id.tvComment));
        assertEquals("新闻：东山大学举办秋季运动会", textOf(news, R.id.tvNews));
        assertEquals("我：我也去", textOf(news, R.id.tvMyComment));
        // With rows present, the no-data view is hidden.
        assertEquals(View.GONE, replies.findViewById(R.id.llNodata).getVisibility());
    }

    @Test
    public void systemMessagesAreMineOnlyAndGuestsSeeNothingElse() throws Exception {
        MessageActivity student = openMessages(STUDENT_PHONE);
        // A student sees the tab bar, with system messages on page 1.
        assertEquals(View.VISIBLE, student.findViewById(R.id.tabLayout).getVisibility());
        ((ViewPager) student.findViewById(R.id.viewPager)).setCurrentItem(1);
        final View system = tabView(student, SystemMsgFragment.class);
        // The seeded student has exactly two system messages, newest first.
        waitFor("system messages", () -> rows(system) == 2);
        assertEquals("你的身份验证已通过", textOf(row(system, 0), R.id.tvMsg));
        assertEquals("09-02", textOf(row(system, 0), R.id.tvTime));
        assertEquals("欢迎使用校园小蜜蜂，完善个人资料可获得积分", textOf(row(system, 1), R.id.tvMsg));

        // a guest has only the system tab; a new one has no messages yet
        MessageActivity guest = openMessages(newGuest());
        // A guest's screen hides the tab bar and its pager holds one page, the system tab.
        assertEquals(View.GONE, guest.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(1, ((ViewPager) guest.findViewById(R.id.viewPager)).getAdapter().getCount());
        final View empty = tabView(guest, SystemMsgFragment.class);
        // A new guest has no system messages, so the tab shows its empty view with zero rows.
        waitFor("empty view", () -> empty.findViewById(R.id.llNodata).getVisibility() == View.VISIBLE);
        assertEquals("暂无系统消息", textOf(empty, R.id.tvDes));
        assertEquals(0, rows(empty));
    }

    @Test
    public void aStudentWithoutRepliesIsToldSo() throws Exception {
        ObjectNode account = backend.find("accounts", "phoneNumber", newGuest());
        account.put("role", "STUDENT");
        MessageActivity messages = openMessages(account.get("phoneNumber").asText());
        final View replies = tabView(messages, ReplyMsgFragment.class);
        // The student account here has no comments at all, so the replies tab shows its empty view
        // and text.
        waitFor("empty view", () -> replies.findViewById(R.id.llNodata).getVisibility() == View.VISIBLE);
        assertEquals("暂无回复我的消息", textOf(replies, R.id.tvDes));
    }
}
