/*
 * Robolectric tests cover MyEventActivity. Page 0 lists the official events the account joined or
 * applied to, and page 1 the student events it created or joined. Each test seeds eventMembers
 * rows, opens the screen for that account on one page, follows a row to its detail Intent and
 * checks the extras, or checks the empty view for an account with nothing.
 */
package com.veldavio.campus.android.module.discovery.event;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.discovery.view.event.CreateEventActivity;
import com.veldavio.campus.android.module.discovery.view.event.SchoolEventDetailActivity;
import com.veldavio.campus.android.module.discovery.view.event.StudentEventDetailActivity;
import com.veldavio.campus.android.module.me.view.MyEventActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ME-05 the school events I joined, ME-06 the student events I created or joined. */
public class MyEventTest extends EventTestCase {

    /**
     * Logs in before launching so the lists load for this account, then switches the ViewPager to
     * the given page.
     */
    private static MyEventActivity openMyEvents(String phone, int tab) {
        loginAs(phone);
        MyEventActivity screen = launch(new Intent(), MyEventActivity.class);
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(tab);
        return screen;
    }

    /**
     * A polled condition, because an empty view appears only after the list's load returns.
     */
    private static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    @Test
    public void joinedSchoolEventsOpenTheirDetailAndNoneShowsTheEmptyView() throws Exception {
        String phone = newStudent();
        // Event 1 is joined as MEMBER and a new event as APPLYED, so both must be listed, while
        // the unjoined 最美宿舍评选 must not be.
        addMember(1, phone, "MEMBER");
        int pending = addOfficialEvent("校史讲座", false, "");
        addMember(pending, phone, "APPLYED");
        MyEventActivity screen = openMyEvents(phone, 0);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvOrgEvent);
        waitForRow(list, "校史讲座");
        assertNull(rowWith(list, "最美宿舍评选"));
        waitForRow(list, "校园十佳歌手大赛").performClick();
        Intent intent = waitForNext(screen, SchoolEventDetailActivity.class);
        // The my-events list flags its detail Intent with isFromMySchoolEvent.
        assertTrue(intent.getBooleanExtra("isFromMySchoolEvent", false));
        final SchoolEventDetailActivity detail = launch(intent, SchoolEventDetailActivity.class);
        assertEquals("已报名", textOf(detail, R.id.tvState));
        click(detail, R.id.btnComment);
        EventSchoolTest.sendComment("我的活动里来评论");
        waitFor("comment shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits for both the backend row and the visible row, so the comment must
                // be stored and also shown.
                return EventSchoolTest.comment("我的活动里来评论") != null
                        && rowWith((RecyclerView) detail.findViewById(R.id.lvComment), "我的活动里来评论") != null;
            }
        });

        // A fresh student with no memberships gets the llNodata view.
        MyEventActivity empty = openMyEvents(newStudent(), 0);
        waitFor("empty view", visible(empty.findViewById(R.id.llNodata)));
    }

    @Test
    public void createdAndJoinedStudentEventsAndTheAddButton() throws Exception {
        String phone = newStudent();
        // One event the account created and a MEMBER row in event 101 fill rvCreate and rvJoin
        // respectively.
        addStudentEvent("我发起的观影", phone, 0, "");
        addMember(101, phone, "MEMBER");
        MyEventActivity screen = openMyEvents(phone, 1);
        waitForRow((RecyclerView) screen.findViewById(R.id.rvCreate), "我发起的观影");
        View joined = waitForRow((RecyclerView) screen.findViewById(R.id.rvJoin), "周末爬山");
        // This list writes the creator with an ASCII colon, unlike the 发起人： on the personal tab.
        assertEquals("发起人:李老师", textOf(joined, R.id.tvCreator));
        joined.performClick();
        Intent intent = waitForNext(screen, StudentEventDetailActivity.class);
        // This screen marks its detail Intent with FROM_WHICH_KEY 4.
        assertEquals(4, intent.getIntExtra(StudentEventDetailActivity.FROM_WHICH_KEY, 0));
        click(screen, R.id.tvAdd);
        // tvAdd opens CreateEventActivity with isFromMyStudent set.
        assertTrue(waitForNext(screen, CreateEventActivity.class).getBooleanExtra("isFromMyStudent", false));

        // A guest sees the empty created list and is refused when tapping add.
        MyEventActivity guest = openMyEvents(newGuest(), 1);
        waitFor("empty created list", visible(guest.findViewById(R.id.llEmptyView)));
        click(guest, R.id.tvAdd);
        waitForToast("游客不能发布活动，请先验证身份");
    }
}
