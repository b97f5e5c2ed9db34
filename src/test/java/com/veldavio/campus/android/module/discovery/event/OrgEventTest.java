/*
 * Robolectric tests cover an organisation's event list on the not-joined and joined organisation
 * screens. org() builds the Org extra from a copied backend row, with members removed and the
 * viewer's joinStatus set. Each test opens a row and launches the detail from the Intent that the
 * tap produced. It then waits for the row's ivReaded mark to become INVISIBLE and checks that the
 * account id was added to the event's readBy array. The second test also covers the empty state, a
 * pull-down refresh through OrgEventFragment and a recreated activity.
 */
package com.veldavio.campus.android.module.discovery.event;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.discovery.view.event.StudentEventDetailActivity;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.view.org.OrgDetailJoinActivity;
import com.veldavio.campus.android.module.index.view.org.OrgDetailNoJoinActivity;
import com.veldavio.campus.android.module.index.view.org.OrgEventFragment;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.util.JsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ORG-08 an organisation's events: unread marks, opening one marks it read; the empty list. */
public class OrgEventTest extends EventTestCase {

    /** The organisation as the app holds it, with the viewer's join status. */
    private static Org org(int orgId, String joinStatus) {
        synchronized (backend) {
            // deepCopy lets members be removed and joinStatus be set without touching the backend
            // row. The key is passed as a string.
            ObjectNode row = backend.find("organizations", "orgId", "" + orgId).deepCopy();
            row.remove("members");
            row.put("joinStatus", joinStatus);
            return JsonUtil.parseObject(row.toString(), Org.class);
        }
    }

    /**
     * Scans the event's readBy array for this account's id. When the field is missing, path yields
     * a node with no elements, so the loop runs zero times and the result is false.
     */
    private static boolean hasRead(int actId, String phone) {
        synchronized (backend) {
            for (com.fasterxml.jackson.databind.JsonNode id : backend.find("studentEvents", "actId", "" + actId).path("readBy")) {
                if (id.asInt() == idOf(phone)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static Callable<Boolean> markHidden(final RecyclerView list, final String title) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A missing row keeps the poll going. The row passes only when its unread mark is
                // INVISIBLE.
                View row = rowWith(list, title);
                return row != null && row.findViewById(R.id.ivReaded).getVisibility() == View.INVISIBLE;
            }
        };
    }

    @Test
    public void openingAnEventFromTheNotJoinedScreenMarksItRead() throws Exception {
        String phone = newStudent();
        loginAs(phone);
        // The org extra carries joinStatus NOTIN for the not-joined screen.
        OrgDetailNoJoinActivity screen = launch(new Intent().putExtra("org", org(1, "NOTIN")), OrgDetailNoJoinActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvOrgAct);
        View row = waitForRow(list, "摄影外拍");
        // Before the event is opened, its unread mark is visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivReaded).getVisibility());
        row.performClick();
        Intent intent = waitForNext(screen, StudentEventDetailActivity.class);
        // FROM_WHICH_KEY 1 is the value this screen puts on its detail Intent.
        assertEquals(1, intent.getIntExtra(StudentEventDetailActivity.FROM_WHICH_KEY, 0));
        // Launching the detail is what should mark the event read, so the list is polled
        // afterwards.
        launch(intent, StudentEventDetailActivity.class);
        waitFor("unread mark hidden", markHidden(list, "摄影外拍"));
        // Event 102 is the seeded 摄影外拍 row.
        assertTrue(hasRead(102, phone));
    }

    @Test
    public void theEventsTabOfAnOrganisationWithoutEventsSaysSoThenListsANewOne() throws Exception {
        String phone = newStudent();
        int orgId;
        synchronized (backend) {
            // A new organisation id means no seeded event belongs to it. The logged-in account is
            // stored as its CREATOR.
            orgId = backend.nextId("organizations", "orgId");
            ObjectNode org = backend.table("organizations").addObject();
            org.put("orgId", orgId);
            org.put("orgName", "书法社" + orgId);
            org.put("orgIcon", "");
            org.put("desc", "");
            org.put("campusId", 1);
            org.put("hxGroupId", "");
            org.putArray("members").addObject().put("accountId", idOf(phone)).put("joinStatus", "CREATOR");
        }
        loginAs(phone);
        // The controller is kept so the same activity can be recreated at the end of the test.
        ActivityController<OrgDetailJoinActivity> controller = Robolectric.buildActivity(
                OrgDetailJoinActivity.class, new Intent().putExtra("org", org(orgId, "CREATOR"))).setup();
        OrgDetailJoinActivity screen = controller.get();
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(0);
        waitFor("empty events", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.llNodata).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("暂无组织活动", textOf(screen, R.id.tvDes));

        // Another student creates an event for this organisation after the screen has already
        // shown the empty state.
        String creator = newStudent();
        int actId = addStudentEvent("临帖练习", creator, orgId, "");
        // The event fragment is found among the activity's fragments and refreshed from the top,
        // which loads the new event.
        for (android.support.v4.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OrgEventFragment) {
                ((OrgEventFragment) fragment).onRefresh(SwipyRefreshLayoutDirection.TOP); // the user pulls down
            }
        }
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvOrgEvent);
        waitForRow(list, "临帖练习").performClick();
        Intent intent = waitForNext(screen, StudentEventDetailActivity.class);
        // The joined-organisation screen marks its detail Intent with FROM_WHICH_KEY 2.
        assertEquals(2, intent.getIntExtra(StudentEventDetailActivity.FROM_WHICH_KEY, 0));
        launch(intent, StudentEventDetailActivity.class);
        waitFor("unread mark hidden", markHidden(list, "临帖练习"));
        assertTrue(hasRead(actId, phone));

        // Turning the phone rebuilds the screen; its tabs load this organisation again.
        OrgDetailJoinActivity turned = controller.recreate().get();
        // After the recreate, the event list loads again and shows the event.
        waitForRow((RecyclerView) turned.findViewById(R.id.rvOrgEvent), "临帖练习");
    }
}
