/*
 * Tests joining, approving, removing and quitting, each on organisations and students built for
 * that test with OrgTestCase helpers. The organisations go into campus 2, so seeded lists are
 * untouched. Detail screens are launched with an Org built by orgAs, in the join status that the
 * screen under test needs. Outcomes are checked twice: in the backend member rows through
 * statusIn, and on screen by the nickname the test itself gave each student. homeMessages records
 * the messages the home list's handler receives, and openMembers brings the joined detail to its
 * member page.
 */
package com.veldavio.campus.android.module.index;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.index.view.org.OrgDetailJoinActivity;
import com.veldavio.campus.android.module.index.view.org.OrgDetailNoJoinActivity;
import com.veldavio.campus.android.module.user.view.OtherUserInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OrgMemberTest extends OrgTestCase {

    /** ORG-09: a wrong watchword is refused, the right one joins; without one the user applies and waits. */
    @Test
    public void joinWithWatchwordOrApply() throws Exception {
        // Students start with score 0; the creator appears in both organisations and the student
        // in neither.
        ObjectNode creator = newStudent(0);
        ObjectNode student = newStudent(0);
        ObjectNode guitar = addOrg("口琴社", creator, "CREATOR");
        ObjectNode ball = addOrg("排球队", creator, "CREATOR");
        // Backend rows are edited under the backend's lock, just as the OrgTestCase helpers edit
        // them.
        synchronized (backend) {
            guitar.put("watchword", "6666");
            // With the announcement removed, the detail screen must show empty text (see the check
            // below).
            guitar.remove("announcement");
        }
        loginAs(student.get("phoneNumber").asText());
        // Because the watchword is now non-empty, orgAs sets hasWatchword, so tvJoin asks for the
        // word instead of applying.
        OrgDetailNoJoinActivity detail = launch(new Intent().putExtra("org", orgAs(guitar, "NOTIN")),
                OrgDetailNoJoinActivity.class);
        assertEquals("", textOf(detail, R.id.etAnnounce));
        click(detail, R.id.tvJoin);
        // The latest dialog is the watchword prompt that tvJoin opened. It stays open after a
        // wrong word, so the same dialog takes the second attempt.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.etReason)).setText("1234");
        dialog.findViewById(R.id.llSave).performClick();
        // 1234 does not match 6666, so the test expects a refusal toast and no change of status.
        waitForToast("口令错误");
        ((android.widget.EditText) dialog.findViewById(R.id.etReason)).setText("6666");
        dialog.findViewById(R.id.llSave).performClick();
        waitForToast("成功加入组织");
        // A correct watchword moves the user straight to the joined screen.
        waitForNext(detail, OrgDetailJoinActivity.class);
        // The backend member row for the student now reads MEMBER.
        assertEquals("MEMBER", statusIn(guitar, student));

        OrgDetailNoJoinActivity apply = launch(new Intent().putExtra("org", orgAs(ball, "NOTIN")),
                OrgDetailNoJoinActivity.class);
        // This organisation's row has no watchword set by the test, so tapping tvJoin submits an
        // application instead of asking.
        click(apply, R.id.tvJoin);
        waitForToast("成功提交申请,请等待审核");
        // An application is stored with the status spelled APPLYED.
        assertEquals("APPLYED", statusIn(ball, student));
        assertEquals(View.VISIBLE, apply.findViewById(R.id.tvJoined).getVisibility());
        // A second tap while the application is pending only gives a toast and submits nothing
        // more.
        click(apply, R.id.tvJoin);
        waitForToast("审核中，请等待");
        // Over this test the home handler receives two messages, each with what equal to 1.
        assertEquals(Arrays.asList(1, 1), homeMessages);
    }

    /** ORG-11 and ORG-12: the creator sees creator, applicants and members, and approves one applicant, rejects one. */
    @Test
    public void creatorApprovesAndRejectsApplicants() throws Exception {
        ObjectNode creator = newStudent(0);
        ObjectNode member = newStudent(0);
        ObjectNode first = newStudent(0);
        ObjectNode second = newStudent(0);
        // Members are given as account and joinStatus pairs: one creator, one member and two
        // applicants in this order.
        ObjectNode org = addOrg("天文社", creator, "CREATOR", member, "MEMBER", first, "APPLYED", second, "APPLYED");
        loginAs(creator.get("phoneNumber").asText());
        // openMembers shows page 1, where the creator block, the member grid and the pending list
        // live.
        OrgDetailJoinActivity detail = openMembers(org, "CREATOR");
        View root = detail.getWindow().getDecorView();
        // Waiting for an applicant's nickname ensures the members have loaded before any view is
        // inspected.
        waitForText(detail, nick(first));
        assertEquals(nick(creator), textOf(detail.findViewById(R.id.llCreater), R.id.tvName));
        assertTrue(findText(detail.findViewById(R.id.gvOrgMember), nick(member)) != null);
        assertTrue(findText(detail.findViewById(R.id.lvOrgWaitCheck), nick(second)) != null);

        ListView pending = detail.findViewById(R.id.lvOrgWaitCheck);
        // Row 0 of the pending list is `first`, the earlier applicant in the addOrg pairs.
        pending.getChildAt(0).findViewById(R.id.tvPass).performClick();
        waitForToast("待审核成员成功加入组织");
        assertEquals("MEMBER", statusIn(org, first));
        // After approval the user moves from the pending list into the member grid.
        waitFor("moved to members", () -> findText(detail.findViewById(R.id.gvOrgMember), nick(first)) != null);
        // With `first` gone, row 0 of the pending list is now `second`.
        pending.getChildAt(0).findViewById(R.id.tvReject).performClick();
        waitForToast("拒绝待审核成员加入组织");
        // A rejection removes the member entry outright, so statusIn returns null rather than a
        // status.
        assertNull(statusIn(org, second));
        // Once no applicant remains, the whole pending section llWaitCheck is hidden.
        waitFor("pending gone", () -> detail.findViewById(R.id.llWaitCheck).getVisibility() == View.GONE);

        ((View) findText(root, nick(member)).getParent()).performClick();
        Intent profile = waitForNext(detail, OtherUserInfoActivity.class);
        // The profile Intent carries the member's accountId.
        assertEquals(member.get("accountId").asInt(), profile.getIntExtra("accountId", 0));
    }

    /** ORG-13: the creator ticks members in edit mode and removes them with 完成. */
    @Test
    public void creatorRemovesMembers() throws Exception {
        ObjectNode creator = newStudent(0);
        ObjectNode stays = newStudent(0);
        ObjectNode leaves = newStudent(0);
        ObjectNode org = addOrg("围棋社", creator, "CREATOR", stays, "MEMBER", leaves, "MEMBER");
        loginAs(creator.get("phoneNumber").asText());
        OrgDetailJoinActivity detail = openMembers(org, "CREATOR");
        GridView grid = detail.findViewById(R.id.gvOrgMember);
        // The member grid fills after loading, so the test waits for the nickname of the member to
        // be removed.
        waitFor("members", () -> findText(grid, nick(leaves)) != null);
        // The first tap on llEdit enters edit mode and relabels the button 完成; a second tap
        // commits the ticked removals.
        click(detail, R.id.llEdit);
        assertEquals("完成", textOf(detail, R.id.tvEdit));
        // Selection marks appear in each cell only in edit mode.
        waitFor("select marks", () -> grid.getChildAt(0).findViewById(R.id.ivSelect).isShown());
        View row = findText(grid, nick(leaves));
        ((View) row.getParent()).findViewById(R.id.ivSelect).performClick();
        click(detail, R.id.llEdit);
        waitForToast("成功删除组织成员");
        // Only the ticked member's row is removed from the backend; the other member keeps MEMBER.
        assertNull(statusIn(org, leaves));
        assertEquals("MEMBER", statusIn(org, stays));
        waitFor("grid", () -> findText(grid, nick(leaves)) == null && findText(grid, nick(stays)) != null);
    }

    /** ORG-14: a member confirms quitting; the screen closes and home reloads. */
    @Test
    public void memberQuits() throws Exception {
        ObjectNode creator = newStudent(0);
        ObjectNode member = newStudent(0);
        ObjectNode org = addOrg("棋牌社", creator, "CREATOR", member, "MEMBER");
        loginAs(member.get("phoneNumber").asText());
        OrgDetailJoinActivity detail = openMembers(org, "MEMBER");
        waitForText(detail, nick(creator));
        // A plain member does not see the pending-applicant section.
        assertEquals(View.GONE, detail.findViewById(R.id.llWaitCheck).getVisibility());
        click(detail, R.id.tvQuitOrg);
        // tvQuitOrg opens a confirmation dialog, and the quit happens only on llSave.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出该组织？", ((android.widget.TextView) dialog.findViewById(R.id.tvTip)).getText().toString());
        dialog.findViewById(R.id.llSave).performClick();
        waitForToast("成功退出组织");
        // After quitting, the detail screen closes itself.
        assertTrue(detail.isFinishing());
        assertNull(statusIn(org, member));
        // Quitting sends what 1 to the home handler, exactly once in this test.
        waitFor("home reload", () -> homeMessages.equals(Arrays.asList(1)));
    }

    /**
     * Opens the joined detail screen for the organisation with the given status, already turned to
     * its member page.
     */
    private static OrgDetailJoinActivity openMembers(ObjectNode org, String joinStatus) {
        OrgDetailJoinActivity detail = launch(new Intent().putExtra("org", orgAs(org, joinStatus)),
                OrgDetailJoinActivity.class);
        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(1);
        return detail;
    }

    /**
     * Reads the nickname newStudent gave the account, which is 同学 followed by its id.
     */
    private static String nick(ObjectNode account) {
        return account.get("nickname").asText();
    }
}
