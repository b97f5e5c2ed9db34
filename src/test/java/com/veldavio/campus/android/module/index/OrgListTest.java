/*
 * Drives the organisation list, detail and search screens as the seeded student and checks rows
 * against the seeded organisations. Each test logs in, launches a screen, and waits for a known
 * row's text before reading. Only then does it read rows through the RecyclerView children that
 * OrgTestCase.rowTexts collects top to bottom. Taps go through clickRow, which climbs from the
 * matching text to the row whose parent is the list. A detail screen started from a list is
 * launched again from the Intent that waitForNext returns, so its own views can be checked.
 */
package com.veldavio.campus.android.module.index;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.view.org.AllOrgActivity;
import com.veldavio.campus.android.module.index.view.org.OrgDetailJoinActivity;
import com.veldavio.campus.android.module.index.view.org.OrgDetailNoJoinActivity;
import com.veldavio.campus.android.module.index.view.org.SearchOrgActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OrgListTest extends OrgTestCase {

    /** ORG-04: self-organised orgs of the user's campus, newest first, by member count, and filtered by a tag. */
    @Test
    public void browseSelfOrganisedOrgsSortedAndFiltered() throws Exception {
        // The expected names and member counts come from the seeded campus data, so the test must
        // log in as the seeded student rather than as a new account.
        loginAs(STUDENT_PHONE);
        AllOrgActivity all = launch(new Intent(), AllOrgActivity.class);
        // rowTexts reads only the children the list already holds, so the test waits for a row
        // before building the order.
        waitForText(all, "篮球队");
        RecyclerView list = all.findViewById(R.id.rvVolOrg);
        List<String> names = rowTexts(list, R.id.tvTitle);
        // Default order is newest first: 吉他社, then 摄影协会, then 篮球队.
        assertTrue(names.indexOf("吉他社") < names.indexOf("摄影协会"));
        assertTrue(names.indexOf("摄影协会") < names.indexOf("篮球队"));
        // 校学生会 is an official organisation and belongs on the second tab, not on this
        // self-organised list.
        assertFalse(names.contains("校学生会"));
        // Taking the child at the name's index works because rowTexts added one entry per child in
        // child order.
        android.view.View photo = list.getChildAt(names.indexOf("摄影协会"));
        assertEquals("成员人数 2", textOf(photo, R.id.tvPerson));
        // tvTime is expected in year.month form, with a dot rather than a dash.
        assertEquals("2026.09", textOf(photo, R.id.tvTime));

        // Tapping llNum re-sorts by member count; the new order is polled for because it does not
        // appear in the same step as the click.
        click(all, R.id.llNum);
        waitFor("by members", () -> {
            List<String> byCount = rowTexts(list, R.id.tvTitle);
            return byCount.indexOf("篮球队") < byCount.indexOf("摄影协会")
                    && byCount.indexOf("吉他社") < byCount.indexOf("摄影协会");
        });

        // llType opens the tag choices, and clickRow then taps the row whose text is the tag.
        click(all, R.id.llType);
        clickRow(all, "体育");
        // Filtering by 体育 must leave exactly one row, so a list holding 篮球队 plus anything else
        // fails.
        waitFor("tag 体育", () -> rowTexts(list, R.id.tvTitle).equals(java.util.Collections.singletonList("篮球队")));
        // The header's tvType takes the chosen tag's name.
        assertEquals("体育", textOf(all, R.id.tvType));
    }

    /** ORG-05 and ORG-07: the official tab lists official orgs; a tap opens the joined or the not-joined screen. */
    @Test
    public void browseOfficialOrgsAndOpenOne() throws Exception {
        loginAs(STUDENT_PHONE);
        AllOrgActivity all = launch(new Intent(), AllOrgActivity.class);
        // The official list sits on page 1 of the pager, so the test waits for page 0 to load
        // before switching pages.
        waitForText(all, "摄影协会");
        ((ViewPager) all.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitForText(all, "校学生会");
        // The official tab uses its own list, rvSchoolOrg, which must hold only 校学生会.
        assertEquals(java.util.Collections.singletonList("校学生会"),
                rowTexts((RecyclerView) all.findViewById(R.id.rvSchoolOrg), R.id.tvTitle));

        clickRow(all, "校学生会");
        // A not-joined organisation opens OrgDetailNoJoinActivity, and the list passes
        // fromWhichFragment as 2.
        Intent notJoined = waitForNext(all, OrgDetailNoJoinActivity.class);
        assertEquals(2, notJoined.getIntExtra("fromWhichFragment", 0));
        // The started screen is not created by the tap itself, so it is launched from the recorded
        // Intent.
        OrgDetailNoJoinActivity detail = launch(notJoined, OrgDetailNoJoinActivity.class);
        assertEquals("校学生会", textOf(detail, R.id.tvOrgTitle));
        assertEquals("招新进行中", textOf(detail, R.id.etAnnounce));
        // tvJoin is shown only while the user is not in the organisation.
        assertTrue(detail.findViewById(R.id.tvJoin).isShown());

        ((ViewPager) all.findViewById(R.id.viewPager)).setCurrentItem(0);
        // 摄影协会 was created by the seeded student, so tapping it leads to the joined screen.
        clickRow(all, "摄影协会");
        Intent joined = waitForNext(all, OrgDetailJoinActivity.class);
        // The org extra carries joinStatus CREATOR, which is what routes to OrgDetailJoinActivity.
        assertEquals("CREATOR", ((Org) joined.getSerializableExtra("org")).getJoinStatus());
        OrgDetailJoinActivity mine = launch(joined, OrgDetailJoinActivity.class);
        assertEquals("摄影协会", textOf(mine, R.id.tvOrgTitle));
        assertEquals("每周六外拍", textOf(mine, R.id.etAnnounce));
        // The joined detail screen opens on page 2 of its own pager.
        assertEquals(2, ((ViewPager) mine.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** ORG-06: search by name within the user's campus; empty input is refused; a search without a match shows no row. */
    @Test
    public void searchOrgs() throws Exception {
        // The search is expected to cover only the logged-in user's campus, so it must run as the
        // seeded student.
        loginAs(STUDENT_PHONE);
        SearchOrgActivity search = launch(new Intent(), SearchOrgActivity.class);
        EditText keyword = search.findViewById(R.id.tvKeyword);
        // Pressing the search key with an empty keyword only shows a toast; no search is run.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("请输入搜索内容");

        // A search is simulated by setting the text and then sending IME_ACTION_SEARCH, just as
        // the keyboard's search key would.
        keyword.setText("吉他");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(search, "吉他社");
        // 摄影协会 must not be found anywhere in the window, which proves the result is filtered by
        // name.
        assertNull(findText(search.getWindow().getDecorView(), "摄影协会"));
        clickRow(search, "吉他社");
        Intent next = waitForNext(search, OrgDetailNoJoinActivity.class);
        Org org = (Org) next.getSerializableExtra("org");
        // The Org handed on from a search result carries NOTIN and hasWatchword true for 吉他社.
        assertEquals("NOTIN", org.getJoinStatus());
        assertTrue(org.isHasWatchword());

        keyword.setText("火星基地");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.rvOrg);
        // A search without a match must clear the earlier 吉他社 row, so the test polls until the
        // list has no children.
        waitFor("no rows after a search without a match", () -> list.getChildCount() == 0);
    }
}
