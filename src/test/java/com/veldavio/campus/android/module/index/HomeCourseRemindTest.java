/*
 * Sets, cancels and refuses a course reminder from the home course card, with the backend clock
 * fixed at 10:00 tomorrow. The remindOf and remindBefore helpers drive a course row's remind
 * button and the dialog it opens. The reminder helper reads the saved row back from the backend.
 * CourseAllClassesTest reuses all three helpers.
 */
package com.veldavio.campus.android.module.index;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.stub.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Clock;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** HOME-02 setting and cancelling a course reminder from the home course card. */
public class HomeCourseRemindTest extends HomeTestCase {

    /** The remind button of the course row that shows this name. */
    static TextView remindOf(View root, String courseName) {
        // Climbs from the course name to its list row and takes that row's remind button.
        return (TextView) itemOf(findText(root, courseName)).findViewById(R.id.tvRemind);
    }

    /** Picks a lead time in the open remind dialog and saves. */
    static void remindBefore(String lead) throws Exception {
        // Takes the most recent dialog, so this must be called after the click that opens it.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor("remind choices", () -> findText(dialog.getWindow().getDecorView(), lead) != null);
        itemOf(findText(dialog.getWindow().getDecorView(), lead)).performClick();
        // llSave saves the pick; pressing it with nothing picked gives the "请先选择时间" toast, as the
        // test shows.
        dialog.findViewById(R.id.llSave).performClick();
    }

    static JsonNode reminder(String courseName) {
        synchronized (backend) {
            for (JsonNode row : backend.table("courseReminds")) {
                // Only rows of accountId 1 are returned; the first match wins.
                if (row.get("courseName").asText().equals(courseName) && row.get("accountId").asInt() == 1) {
                    return row;
                }
            }
            // Returns null when no row matches, which the cancel and refuse checks assert.
            return null;
        }
    }

    @Test
    public void remindIsSetAndCancelledAndRefusedRightBeforeClass() throws Exception {
        // the stand-in's day is tomorrow at 10:00, whatever the hour the test runs at
        LocalDate day = LocalDate.now().plusDays(1);
        // The shared teardown resets this clock to the system clock after each test.
        BackendServer.clock = Clock.fixed(day.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant(),
                ZoneId.systemDefault());
        addCourse(day.getDayOfWeek().getValue(), "12:00", "天文观测");
        // At 10:00 this class is 5 minutes away, which sets up the refused case at the end.
        addCourse(day.getDayOfWeek().getValue(), "10:05", "临近的课");
        MainActivity main = startMain(STUDENT_PHONE);
        final View root = main.getWindow().getDecorView();
        waitFor("course row", () -> findText(root, "天文观测") != null);
        assertEquals("未开启", remindOf(root, "天文观测").getText().toString());

        remindOf(root, "天文观测").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llSave).performClick();
        waitForToast("请先选择时间");
        remindBefore("开课前15分钟");
        waitForToast("设置课程提醒成功");
        assertEquals(15, reminder("天文观测").get("minutes").asInt());
        // The reminder is stored against tomorrow's lesson date, in the yyyy-MM-dd form that
        // LocalDate.toString gives.
        assertEquals(day.toString(), reminder("天文观测").get("classDate").asText());
        waitFor("remind on", () -> "已开启".equals(remindOf(root, "天文观测").getText().toString()));

        remindOf(root, "天文观测").performClick();
        // Saving again on a row whose reminder is on cancels it.
        ShadowDialog.getLatestDialog().findViewById(R.id.llSave).performClick();
        waitForToast("取消课程提醒成功");
        assertNull(reminder("天文观测"));
        waitFor("remind off", () -> "未开启".equals(remindOf(root, "天文观测").getText().toString()));

        // the class starts in 5 minutes: a 10-minute reminder is refused
        remindOf(root, "临近的课").performClick();
        remindBefore("开课前10分钟");
        // For the 10:05 class, a 10-minute lead means 09:55, already before the clock's 10:00, so
        // the reminder is refused and no row is stored.
        waitForToast("马上要上课了，不需要提醒啦");
        assertNull(reminder("临近的课"));
    }
}
