/*
 * Checks the student side of roll calls. From the main screen a student reaches a course list
 * whose rows show three slash-separated counts and, for some courses, a state marker. Tapping a
 * course opens its history with one row per roll-call day, newest first, and the marker on the day
 * that counts as an absence. A guest gets a toast instead of an intent, and a course that never
 * had a roll call shows the empty view with its text.
 */
package com.veldavio.campus.android.module.discovery;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.discovery.view.callover.AllCourseActivity;
import com.veldavio.campus.android.module.discovery.view.callover.CallOverActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** ROLL-05 a student's courses with attendance counts, ROLL-06 a course's roll call history. */
public class RollCallStudentTest extends RollScoreTestCase {

    @Test
    public void studentSeesCoursesWithCountsAndTheirHistory() throws Exception {
        // The returned intent is the one the tap started; for a guest the same call returns null,
        // as checked in the next test.
        Intent intent = tapOnMain(STUDENT_PHONE, R.id.llCallOver);
        assertEquals(CallOverActivity.class.getName(), intent.getComponent().getClassName());
        CallOverActivity courses = launch(intent, CallOverActivity.class);
        RecyclerView list = rows(courses.getWindow().getDecorView(), R.id.rvDomain, 3);
        View maths = row(list, 0);
        assertEquals("高等数学", textOf(maths, R.id.tvCousreName));
        assertEquals("0/1/2", textOf(maths, R.id.tvNum));
        // Maths shows the state marker and English, with different counts, does not, so the marker
        // depends on each course's own record.
        assertEquals(View.VISIBLE, maths.findViewById(R.id.tvState).getVisibility());
        assertEquals("大学英语", textOf(row(list, 1), R.id.tvCousreName));
        assertEquals("0/1/1", textOf(row(list, 1), R.id.tvNum));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvState).getVisibility());

        // ROLL-06: one row per day, newest first, the absence marked
        maths.performClick();
        AllCourseActivity history = launch(waitForNext(courses, AllCourseActivity.class), AllCourseActivity.class);
        RecyclerView days = rows(history.getWindow().getDecorView(), R.id.rvDomain, 2);
        assertEquals("2026-09-14", textOf(row(days, 0), R.id.tvTime));
        assertEquals("高等数学", textOf(row(days, 0), R.id.tvCourseName));
        assertEquals("08:00-09:40", textOf(row(days, 0), R.id.tvCourseTime));
        assertEquals(View.GONE, row(days, 0).findViewById(R.id.tvState).getVisibility());
        assertEquals("2026-09-07", textOf(row(days, 1), R.id.tvTime));
        assertEquals(View.VISIBLE, row(days, 1).findViewById(R.id.tvState).getVisibility());
    }

    @Test
    public void guestIsSentToVerifyAndACourseWithoutRollCallsShowsNone() throws Exception {
        assertNull(tapOnMain(newGuest(), R.id.llCallOver));
        waitForToast("游客无法查看课程，请先验证身份");

        loginAs(STUDENT_PHONE);
        // An empty intent is enough here because the screen works from the signed-in state that
        // loginAs just stored.
        CallOverActivity courses = launch(new Intent(), CallOverActivity.class);
        RecyclerView list = rows(courses.getWindow().getDecorView(), R.id.rvDomain, 3);
        assertEquals("线性代数", textOf(row(list, 2), R.id.tvCousreName));
        // The third course has no roll calls, so its history must fall back to the empty view.
        row(list, 2).performClick();
        final AllCourseActivity history = launch(waitForNext(courses, AllCourseActivity.class),
                AllCourseActivity.class);
        // The history loads after launch, so the test waits for the empty view to become visible
        // rather than checking it at once.
        waitFor("no roll calls", () -> history.findViewById(R.id.llNodata).getVisibility() == View.VISIBLE);
        assertEquals("暂无点名记录", textOf(history, R.id.tvDes));
    }
}
