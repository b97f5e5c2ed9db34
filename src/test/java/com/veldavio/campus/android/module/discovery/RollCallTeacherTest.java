/*
 * Covers the teacher side of roll calls: today's classes from the main screen, the classes that
 * take a course, marking and submitting a roll call, and the statistics screens. It checks both
 * what the screens show and what the backend's rollcalls table holds afterwards. Screens are
 * launched from the intents the previous screen fired, via waitForNext, or built directly from
 * intents that carry entities parsed from backend rows. Other cases check that a refused submit
 * keeps the screen open and stores nothing, that statistics survive recreation, and that a teacher
 * with no classes sees the empty view.
 */
package com.veldavio.campus.android.module.discovery;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.discovery.view.callover.AllCourseActivity;
import com.veldavio.campus.android.module.discovery.view.callover.CallOverActivity;
import com.veldavio.campus.android.module.discovery.view.callover.SelectClassActivity;
import com.veldavio.campus.android.module.discovery.view.callover.StartCallOverActivity;
import com.veldavio.campus.android.module.discovery.view.callover.StatisticsDetailActivity;
import com.veldavio.campus.android.module.discovery.view.callover.StatisticsMainActivity;
import com.veldavio.campus.android.module.index.model.entity.Clazz;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ROLL-01 today's classes, ROLL-02 a course's classes, ROLL-03 taking a roll call, ROLL-04 statistics. */
public class RollCallTeacherTest extends RollScoreTestCase {

    @Test
    public void teacherTakesTheRollOfAClassOfToday() throws Exception {
        // For a teacher, the same main-screen entry opens today's classes directly, where the
        // student test gets the course list.
        Intent intent = tapOnMain(TEACHER_PHONE, R.id.llCallOver);
        assertEquals(AllCourseActivity.class.getName(), intent.getComponent().getClassName());
        AllCourseActivity today = launch(intent, AllCourseActivity.class);
        RecyclerView days = rows(today.getWindow().getDecorView(), R.id.rvDomain, 1);
        // The expected date is today in the default time zone, formatted as yyyy-MM-dd, to match
        // the screen's date row.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(date, textOf(row(days, 0), R.id.tvTime));
        // Each day row holds its own inner rvClass list, and its first entry is the maths class
        // checked below.
        View maths = row(rows(row(days, 0), R.id.rvClass, 1), 0);
        assertEquals("1-2节", textOf(maths, R.id.tvCourseCount));
        assertEquals("高等数学", textOf(maths, R.id.tvCourseName));
        assertEquals("李红", textOf(maths, R.id.tvTeacher));
        assertEquals("08:00-09:40", textOf(maths, R.id.tvCourseTime));
        assertEquals("教一101", textOf(maths, R.id.tvCoursePlace));

        // ROLL-02: the classes that take the course
        maths.performClick();
        SelectClassActivity select = launch(waitForNext(today, SelectClassActivity.class), SelectClassActivity.class);
        RecyclerView classes = rows(select.getWindow().getDecorView(), R.id.rvDomain, 2);
        assertEquals("计算机1601班", textOf(row(classes, 0), R.id.tvCousreName));
        assertEquals("计算机1602班", textOf(row(classes, 1), R.id.tvCousreName));

        // ROLL-03: every student starts present; mark one on leave, one absent, and submit
        row(classes, 1).performClick();
        Intent callIntent = waitForNext(select, StartCallOverActivity.class);
        StartCallOverActivity call = launch(callIntent, StartCallOverActivity.class);
        RecyclerView members = rows(call.getWindow().getDecorView(), R.id.rvMember, 2);
        assertEquals(date, textOf(call, R.id.tvTime));
        assertEquals("高等数学", textOf(call, R.id.tvCourseName));
        // Before any marking the count reads 0/0/2 for the two members, and each row starts with
        // the present icon selected.
        assertEquals("0/0/2", textOf(call, R.id.tvNum));
        assertEquals("陈静", textOf(row(members, 0), R.id.tvName));
        assertEquals(R.drawable.icon_dao_dianming_select, iconOf(row(members, 0), R.id.ivIn));
        row(members, 0).findViewById(R.id.ivVacate).performClick();
        row(members, 1).findViewById(R.id.ivLack).performClick();
        // Submits with one member on leave and one absent; the success toast and isFinishing show
        // that the screen closes once the backend accepts it.
        click(call, R.id.tvFinish);
        waitForToast("点名完成");
        assertTrue(call.isFinishing());
        // Locks the backend so the table isn't read while a server thread writes it. The last
        // matching row wins, so a repeated roll call for the same class and day is the one
        // checked.
        synchronized (backend) {
            ObjectNode taken = null;
            for (JsonNode rollcall : backend.table("rollcalls")) {
                if ("CS1602".equals(rollcall.path("classCode").asText()) && date.equals(rollcall.path("date").asText())) {
                    taken = (ObjectNode) rollcall;
                }
            }
            // Records follow member order, so index 0 is the member marked on leave and index 1
            // the absent one.
            assertEquals("LEAVE", taken.path("records").path(0).path("presentStatus").asText());
            assertEquals("ABSENT", taken.path("records").path(1).path("presentStatus").asText());
        }

        // opened again, the screen shows the roll call as taken
        call = launch(callIntent, StartCallOverActivity.class);
        members = rows(call.getWindow().getDecorView(), R.id.rvMember, 2);
        assertEquals("1/0/2", textOf(call, R.id.tvNum));
        assertEquals(R.drawable.icon_jia_dianming_select, iconOf(row(members, 0), R.id.ivVacate));
        assertEquals(R.drawable.icon_que_dianming_select, iconOf(row(members, 1), R.id.ivLack));
    }

    @Test
    public void statisticsShowEachClassWithItsRollCallsAndMembers() throws Exception {
        loginAs(TEACHER_PHONE);
        AllCourseActivity today = launch(new Intent(), AllCourseActivity.class);
        // tvFinish on today's screen opens the course list; here it has two courses and the count
        // area is hidden.
        click(today, R.id.tvFinish);
        CallOverActivity courses = launch(waitForNext(today, CallOverActivity.class), CallOverActivity.class);
        RecyclerView list = rows(courses.getWindow().getDecorView(), R.id.rvDomain, 2);
        assertEquals("高等数学", textOf(row(list, 0), R.id.tvCousreName));
        assertEquals("大学英语", textOf(row(list, 1), R.id.tvCousreName));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.llNum).getVisibility());

        row(list, 0).performClick();
        StatisticsMainActivity stats = launch(waitForNext(courses, StatisticsMainActivity.class),
                StatisticsMainActivity.class);
        View first = row(rows(stats.getWindow().getDecorView(), R.id.rvStat, 2), 0);
        assertEquals("计算机1601班", textOf(first, R.id.tvCourse));
        // Expected values for this class: weeks 1 to 16, 64 class hours, and a 75.0% attendance
        // rate taken from its seeded roll calls.
        assertEquals("课程时间：第1周-第16周", textOf(first, R.id.tvTime));
        assertEquals("总课时：64", textOf(first, R.id.tvCourseNum));
        assertEquals("出勤率：75.0%", textOf(first, R.id.tvRate));

        first.performClick();
        // The controller is kept, unlike with launch(), so that recreate() can be called on it
        // further down.
        ActivityController<StatisticsDetailActivity> controller = Robolectric.buildActivity(
                StatisticsDetailActivity.class, waitForNext(stats, StatisticsDetailActivity.class)).setup();
        StatisticsDetailActivity detail = controller.get();
        final ListView days = (ListView) detail.findViewById(R.id.rvOrgEvent);
        waitFor("history", () -> days.getAdapter().getCount() == 2);
        // Rows are built directly through the adapter's getView, without a layout pass; the inner
        // rvClass list is read the same way.
        View day = days.getAdapter().getView(0, null, days);
        assertEquals("2026-09-14", textOf(day, R.id.tvTime));
        ListView calls = (ListView) day.findViewById(R.id.rvClass);
        View rollcall = calls.getAdapter().getView(0, null, calls);
        assertEquals("1-2节", textOf(rollcall, R.id.tvCourseCount));
        assertEquals("0/4/4", textOf(rollcall, R.id.tvNum));

        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 is the per-member tab; the test waits for its four rows after switching to it.
        RecyclerView members = rows(detail.getWindow().getDecorView(), R.id.rvCallOver, 4);
        assertEquals("王小明", textOf(row(members, 0), R.id.tvOrgName));
        assertEquals("0/1/2", textOf(row(members, 0), R.id.tvNum));
        assertEquals("1/1/2", textOf(row(members, 1), R.id.tvNum));

        // Turning the phone rebuilds the screen; both tabs load again for the same class.
        detail = controller.recreate().get();
        members = rows(detail.getWindow().getDecorView(), R.id.rvCallOver, 4);
        assertEquals("0/1/2", textOf(row(members, 0), R.id.tvNum));
        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(0);
        final ListView daysAgain = (ListView) detail.findViewById(R.id.rvOrgEvent);
        waitFor("history again", () -> daysAgain.getAdapter().getCount() == 2);
    }

    @Test
    public void aRefusedRollCallShowsWhyAndCanBeSentAgain() throws Exception {
        loginAs(TEACHER_PHONE);
        // Course C102 and class CS1601 entities, parsed from backend rows, go in as extras, so the
        // roll-call screen opens without passing through the list screens.
        Intent intent = new Intent()
                .putExtra("course", backendEntity("rollcallCourses", "courseCode", "C102", Course.class))
                .putExtra("clazz", backendEntity("rollcallClasses", "classCode", "CS1601", Clazz.class));
        StartCallOverActivity call = launch(intent, StartCallOverActivity.class);
        rows(call.getWindow().getDecorView(), R.id.rvMember, 4);
        // The row count before submitting, compared afterwards to show that the refused roll call
        // added no row.
        int rollcalls = backend.table("rollcalls").size();
        // the session ends while the teacher takes the roll
        backend.object("tokens").remove(PreferenceUtil.getInstance().getString("accessToken", ""));
        click(call, R.id.tvFinish);
        waitForToast("登录已失效，请重新登录");
        // After the refusal the finish button is enabled again and the screen stays open, so the
        // same roll call can be sent again.
        assertTrue(call.findViewById(R.id.tvFinish).isEnabled());
        assertFalse(call.isFinishing());
        assertEquals(rollcalls, backend.table("rollcalls").size());
    }

    @Test
    public void teacherWithoutClassesTodaySeesNone() throws Exception {
        String phone = newGuest();
        // A new guest account given the TEACHER role has no classes, so today's screen must show
        // its empty view.
        backend.find("accounts", "phoneNumber", phone).put("role", "TEACHER");
        loginAs(phone);
        final AllCourseActivity today = launch(new Intent(), AllCourseActivity.class);
        waitFor("no classes", () -> today.findViewById(R.id.llNodata).getVisibility() == View.VISIBLE);
        assertEquals("今日无课", textOf(today, R.id.tvDes));
    }

    /** The stand-in's row as the app's entity reads it. */
    private static <T> T backendEntity(String table, String field, String value, Class<T> type) {
        // Serialises the backend row to JSON and parses it with JsonUtil, giving the entity in the
        // form the app reads from the server.
        return JsonUtil.parseObject(backend.find(table, field, value).toString(), type);
    }

    private static int iconOf(View row, int id) {
        // getCreatedFromResId gives the drawable's resource id, which is compared with R.drawable
        // ids to tell which state icon is set.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
