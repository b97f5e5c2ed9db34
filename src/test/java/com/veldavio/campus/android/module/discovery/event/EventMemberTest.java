/*
 * Exercises the member screen of a personal event, reached by opening the event from the personal
 * events tab and tapping the detail's title-bar icon. Each test creates its own students and an
 * event through addStudentEvent and addMember. Applicants get joinStatus APPLYED and members get
 * MEMBER, and rows are then found by the nickname each account shows. The creator's test checks
 * pass, reject and edit-mode removal against the backend's membership rows. The member's test
 * checks that the applicant list stays hidden.
 */
package com.veldavio.campus.android.module.discovery.event;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.discovery.view.event.EventMainActivity;
import com.veldavio.campus.android.module.discovery.view.event.EventMemberActivity;
import com.veldavio.campus.android.module.discovery.view.event.StudentEventDetailActivity;
import com.veldavio.campus.android.module.user.view.OtherUserInfoActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** EVENT-08 members, EVENT-09 approve or reject an applicant, EVENT-10 remove members. */
public class EventMemberTest extends EventTestCase {

    /**
     * Builds the nickname as 同学 followed by the account id, the text rows are searched by.
     */
    private static String nickname(String phone) {
        return "同学" + idOf(phone);
    }

    /** From the personal events tab, the event's detail, then its title-bar member icon. */
    private static EventMemberActivity openMembers(String phone, String title) throws Exception {
        loginAs(phone);
        EventMainActivity main = launch(new Intent(), EventMainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitForRow((RecyclerView) main.findViewById(R.id.rvStudentEvent), title).performClick();
        StudentEventDetailActivity detail = launch(waitForNext(main, StudentEventDetailActivity.class),
                StudentEventDetailActivity.class);
        click(detail, R.id.ivSearch);
        return launch(waitForNext(detail, EventMemberActivity.class), EventMemberActivity.class);
    }

    /**
     * Builds a waitFor condition that becomes true once no row in list shows text.
     */
    private static Callable<Boolean> gone(final android.view.ViewGroup list, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowWith(list, text) == null;
            }
        };
    }

    /**
     * Five students: a creator, two applicants to pass and reject, one member to remove, and one
     * member kept to show that the others stay.
     */
    @Test
    public void creatorReviewsApplicantsAndRemovesMembers() throws Exception {
        String creator = newStudent();
        String passed = newStudent();
        String rejected = newStudent();
        String removed = newStudent();
        String kept = newStudent();
        int actId = addStudentEvent("周日骑行", creator, 0, "hxact-bike");
        addMember(actId, passed, "APPLYED");
        addMember(actId, rejected, "APPLYED");
        addMember(actId, removed, "MEMBER");
        addMember(actId, kept, "MEMBER");

        EventMemberActivity members = openMembers(creator, "周日骑行");
        ListView waiting = (ListView) members.findViewById(R.id.lvOrgWaitCheck);
        GridView grid = (GridView) members.findViewById(R.id.gvOrgMember);
        // Waiting for a known member first makes sure the grid has loaded before the applicants
        // are acted on.
        waitForRow(grid, nickname(kept));
        waitForRow(waiting, nickname(passed)).findViewById(R.id.tvPass).performClick();
        waitForToast("通过其加入组织");
        waitForRow(grid, nickname(passed));
        assertEquals("MEMBER", membership(actId, passed).path("joinStatus").asText());
        waitForRow(waiting, nickname(rejected)).findViewById(R.id.tvReject).performClick();
        waitForToast("拒绝其加入组织");
        // A rejected applicant is left with no membership row at all. With no applicants left, the
        // waiting section is GONE.
        assertNull(membership(actId, rejected));
        assertEquals(View.GONE, members.findViewById(R.id.llWaitCheck).getVisibility());

        // In edit mode, ticking ivSelect drops the row from the grid at once. The membership row
        // is only deleted when llEdit is tapped again, which brings the success toast.
        click(members, R.id.llEdit);
        assertEquals("完成", textOf(members, R.id.tvEdit));
        waitForRow(grid, nickname(removed)).findViewById(R.id.ivSelect).performClick();
        waitFor("removed from the grid", gone(grid, nickname(removed)));
        click(members, R.id.llEdit);
        waitForToast("成功删除活动成员");
        assertNull(membership(actId, removed));
        assertEquals("MEMBER", membership(actId, kept).path("joinStatus").asText());

        View row = waitForRow(grid, nickname(kept));
        // Clicking a kept member's grid item must start the user info screen with that account's
        // id.
        grid.performItemClick(row, grid.indexOfChild(row), 0);
        assertEquals(idOf(kept), waitForNext(members, OtherUserInfoActivity.class).getIntExtra("accountId", 0));
    }

    /**
     * A plain member sees the grid, but the applicant section is GONE and no applicant row exists.
     */
    @Test
    public void membersSeeTheGridButNotTheApplicants() throws Exception {
        String creator = newStudent();
        String member = newStudent();
        String applicant = newStudent();
        int actId = addStudentEvent("桌游之夜", creator, 0, "hxact-game");
        addMember(actId, member, "MEMBER");
        addMember(actId, applicant, "APPLYED");
        EventMemberActivity members = openMembers(member, "桌游之夜");
        waitForRow((GridView) members.findViewById(R.id.gvOrgMember), nickname(member));
        assertEquals(View.GONE, members.findViewById(R.id.llWaitCheck).getVisibility());
        assertNull(rowWith((ListView) members.findViewById(R.id.lvOrgWaitCheck), nickname(applicant)));
    }
}
