/*
 * Robolectric tests cover student-created events: the 个人活动 tab of EventMainActivity with its sort
 * and filters, StudentEventDetailActivity with pictures, enrolment and comments, and the event's
 * chat group. Each test seeds rows through EventTestCase, logs in, drives the screens by clicks,
 * then checks view text or backend rows. The enrol and comment steps reuse EventSchoolTest's
 * dialog helpers, which act on the latest dialog, so each call follows the tap that opened that
 * dialog. openDetail also checks the FROM_WHICH_KEY extra that the personal list sets.
 */
package com.veldavio.campus.android.module.discovery.event;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.PreviewPictureActivity;
import com.veldavio.campus.android.module.discovery.view.event.EventMainActivity;
import com.veldavio.campus.android.module.discovery.view.event.SchoolEventDetailActivity;
import com.veldavio.campus.android.module.discovery.view.event.StudentEventDetailActivity;
import com.veldavio.campus.android.module.index.view.ChatRoomActivity;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** EVENT-04 student events with filters, EVENT-05 detail, EVENT-06 enrol, EVENT-07 reply, EVENT-11 chat. */
public class EventStudentTest extends EventTestCase {

    /** Logs in and opens 校园活动 on tab 个人活动. */
    private static EventMainActivity openPersonalTab(String phone) {
        loginAs(phone);
        EventMainActivity main = launch(new Intent(), EventMainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        return main;
    }

    private static StudentEventDetailActivity openDetail(String phone, String title) throws Exception {
        EventMainActivity main = openPersonalTab(phone);
        waitForRow((RecyclerView) main.findViewById(R.id.rvStudentEvent), title).performClick();
        Intent intent = waitForNext(main, StudentEventDetailActivity.class);
        // The personal list marks its detail Intent with FROM_WHICH_KEY 3. Other screens send
        // other values, so this assertion pins where the detail was opened from.
        assertEquals(3, intent.getIntExtra(StudentEventDetailActivity.FROM_WHICH_KEY, 0));
        return launch(intent, StudentEventDetailActivity.class);
    }

    /** Opens the type (llType) or sex (llInvite) panel and taps the choice. */
    private static void filter(EventMainActivity main, int header, String choice) throws Exception {
        // The header opens the choice panel rvOrgSelect, and the row with this text is then
        // tapped.
        click(main, header);
        waitForRow((RecyclerView) main.findViewById(R.id.rvOrgSelect), choice).performClick();
    }

    /**
     * Turns true once the shown title is in the list and the hidden one is gone, so a filter is
     * awaited until it has taken effect both ways.
     */
    private static Callable<Boolean> listShows(final RecyclerView list, final String shown, final String hidden) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowWith(list, shown) != null && rowWith(list, hidden) == null;
            }
        };
    }

    /** Members and applicants, the creator not counted. */
    private static int signedUp(int actId) {
        // Counts this event's eventMembers rows but skips the CREATOR row that addStudentEvent
        // adds. For example, a creator plus two applicants gives 2.
        synchronized (backend) {
            int count = 0;
            for (com.fasterxml.jackson.databind.JsonNode member : backend.table("eventMembers")) {
                count += member.path("actId").asInt() == actId && !"CREATOR".equals(member.path("joinStatus").asText()) ? 1 : 0;
            }
            return count;
        }
    }

    @Test
    public void personalEventsSortAndFilterByTypeAndInvitedSex() throws Exception {
        EventMainActivity main = openPersonalTab(newStudent());
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rvStudentEvent);
        View row = waitForRow(list, "周末爬山");
        assertEquals("发起人：李老师", textOf(row, R.id.tvCreator));
        // The card's number must match signedUp, so members seeded before the test are counted the
        // same way on both sides.
        assertEquals("已报名 " + signedUp(101), textOf(row, R.id.tvNum));
        assertEquals("截止报名 2030.05.31", textOf(row, R.id.tvTime));
        // A new applicant changes event 101's count before sorting, so the sorted list must
        // reflect fresh data.
        addMember(101, newStudent(), "APPLYED");
        for (int tap = 0; tap < 2; tap++) { // the first tap sorts ascending, the second descending
            click(main, R.id.llNum);
            // Each tap shows a progress dialog. Waiting until it closes ensures that tap's reload
            // finished before the next tap.
            final android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            waitFor("sorted", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !progress.isShowing();
                }
            });
        }
        waitFor("most applicants first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // rowWith is called only for its layout, which makes every row a child of the
                // list.
                rowWith(list, "");
                int previous = Integer.MAX_VALUE;
                for (int i = 0; i < list.getChildCount(); i++) {
                    int count = Integer.parseInt(textOf(list.getChildAt(i), R.id.tvNum).substring("已报名 ".length()));
                    // A count above the one before it breaks the descending order.
                    if (count > previous) {
                        return false;
                    }
                    previous = count;
                }
                // The last count must be below the first, so a list whose counts are all equal
                // does not pass as sorted.
                return previous < Integer.parseInt(textOf(list.getChildAt(0), R.id.tvNum).substring("已报名 ".length()));
            }
        });

        // Type 娱乐 keeps 摄影外拍 and drops 周末爬山, and the header then shows the chosen type.
        filter(main, R.id.llType, "娱乐");
        waitFor("type 娱乐", listShows(list, "摄影外拍", "周末爬山"));
        assertEquals("娱乐", textOf(main, R.id.tvType));
        filter(main, R.id.llInvite, "女生");
        // The filters combine: 娱乐 with 女生 leaves nothing. This is checked through the adapter,
        // because an empty list has no rows to look at.
        waitFor("nothing of 娱乐 for girls", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 0;
            }
        });
        // Setting the type back to 不限 while keeping 女生 brings back 女生羽毛球 but not 周末爬山.
        filter(main, R.id.llType, "不限");
        waitFor("all types for girls", listShows(list, "女生羽毛球", "周末爬山"));
    }

    @Test
    public void detailShowsTheEventAndAStudentEnrolsAndReplies() throws Exception {
        String phone = newStudent();
        // orgId 0 makes this a personal event created by the teacher account, with chat group
        // hxact-book.
        int actId = addStudentEvent("读书分享会", TEACHER_PHONE, 0, "hxact-book");
        synchronized (backend) {
            // The picture field holds two URLs separated by a semicolon, and the detail shows one
            // thumbnail for each.
            backend.find("studentEvents", "actId", "" + actId).put("picture", "http://upload.example:21310/files/a.jpg;http://upload.example:21310/files/b.jpg");
        }
        StudentEventDetailActivity detail = openDetail(phone, "读书分享会");
        assertEquals("发起人：李老师", textOf(detail, R.id.tvName));
        assertEquals("图书馆", textOf(detail, R.id.tvAddress));
        assertEquals("不限", textOf(detail, R.id.tvInvitedType));
        assertEquals("免费", textOf(detail, R.id.tvCost));
        // tvNum shows the limit of 10 that addStudentEvent sets.
        assertEquals("10", textOf(detail, R.id.tvNum));
        assertEquals("读书分享会，欢迎参加", textOf(detail, R.id.tvDes));
        // Only the date prefix is checked, taken from startTime 2030-07-01.
        assertTrue(textOf(detail, R.id.tvTime).startsWith("07/01"));
        RecyclerView pictures = (RecyclerView) detail.findViewById(R.id.rvPic);
        // Laying out the list first makes both thumbnails its children.
        rowWith(pictures, "");
        assertEquals(2, pictures.getChildCount());
        // Tapping the second thumbnail opens the preview at position 1, with both image paths.
        pictures.getChildAt(1).performClick();
        Intent preview = waitForNext(detail, PreviewPictureActivity.class);
        assertEquals(1, preview.getIntExtra("position", 0));
        assertEquals(2, ((List<?>) preview.getSerializableExtra("imagePaths")).size());

        // The shared enrol helper works here because this screen also opens its enrol dialog from
        // tvState.
        EventSchoolTest.enrolWith(detail, "我会带书");
        waitForToast("成功报名，审核中，请等待");
        assertEquals("审核中...", textOf(detail, R.id.tvState));
        assertEquals("我会带书", membership(actId, phone).path("message").asText());

        click(detail, R.id.btnComment);
        EventSchoolTest.sendComment("要带书吗？");
        waitFor("comment shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "评论(1)".equals(textOf(detail, R.id.tvCommentNum));
            }
        });
        // This screen's comment list is rvComment, while the official detail uses lvComment.
        waitForRow((RecyclerView) detail.findViewById(R.id.rvComment), "要带书吗？").findViewById(R.id.ivComment).performClick();
        EventSchoolTest.sendComment("带一本就好");
        waitFor("reply counted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "评论(2)".equals(textOf(detail, R.id.tvCommentNum));
            }
        });
        // The reply's parentId must equal the commentId of the first comment.
        assertEquals(EventSchoolTest.comment("要带书吗？").path("commentId").asInt(),
                EventSchoolTest.comment("带一本就好").path("parentId").asInt());
    }

    @Test
    public void membersChatInTheEventGroupAndAnEventWithoutGroupSaysSo() throws Exception {
        String phone = newStudent();
        int actId = addStudentEvent("夜跑小队", TEACHER_PHONE, 0, "hxact-run");
        // A MEMBER row makes the detail read 已报名 for this account.
        addMember(actId, phone, "MEMBER");
        // The chat client is logged out first, so the test shows that opening the group chat
        // connects it again.
        EMClient.getInstance().logout(false);
        StudentEventDetailActivity detail = openDetail(phone, "夜跑小队");
        assertEquals("已报名", textOf(detail, R.id.tvState));
        // ivAdd opens ChatRoomActivity with the event's group id as userId and chatType 2.
        click(detail, R.id.ivAdd);
        Intent chat = waitForNext(detail, ChatRoomActivity.class);
        assertEquals("hxact-run", chat.getStringExtra("userId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertTrue(EMClient.getInstance().isConnected());

        // An official event with an empty group id still shows ivChat to a member, but tapping it
        // reports that chat could not start.
        int official = addOfficialEvent("志愿者招募", false, "");
        addMember(official, phone, "MEMBER");
        loginAs(phone);
        EventMainActivity main = launch(new Intent(), EventMainActivity.class);
        waitForRow((RecyclerView) main.findViewById(R.id.rvOrgEvent), "志愿者招募").performClick();
        SchoolEventDetailActivity school = launch(waitForNext(main, SchoolEventDetailActivity.class), SchoolEventDetailActivity.class);
        assertEquals(View.VISIBLE, school.findViewById(R.id.ivChat).getVisibility());
        click(school, R.id.ivChat);
        waitForToast("聊天初始化失败，请稍后重试");
    }
}
