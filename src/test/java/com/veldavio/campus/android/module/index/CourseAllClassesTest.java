/*
 * Checks the all-courses screen opened from the home card: one card per day for a week, past
 * classes greyed with no remind button, and a reminder set on tomorrow's class through the shared
 * remind helpers. It also checks that a guest with no courses sees the empty view. Rows added
 * through addCourse are removed again by the shared teardown after each test.
 */
package com.veldavio.campus.android.module.index;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.index.view.course.AllClassesActivity;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

/** HOME-03 all courses of the coming days (and HOME-02 from there). */
public class CourseAllClassesTest extends HomeTestCase {

    @Test
    public void allCoursesShowOneCardPerDayPastClassesGreyedAndRemindWorksThere() throws Exception {
        // A class at 00:00 today has started by the time the screen loads, so this row is the
        // past-class case checked below.
        addCourseToday("00:00", "晨读");
        // Tomorrow's weekday as 1 to 7; for example, a Sunday run gives 1, Monday, so the class
        // lands on tomorrow's card.
        addCourse(LocalDate.now().plusDays(1).getDayOfWeek().getValue(), "12:00", "天文观测");
        final MainActivity main = startMain(STUDENT_PHONE);
        // The home card's link only exists once the feed has loaded, so the click waits for it.
        waitFor("course card", () -> findText(main.getWindow().getDecorView(), "全部课程") != null);
        findText(main.getWindow().getDecorView(), "全部课程").performClick();
        Intent intent = waitForNext(main, AllClassesActivity.class);

        AllClassesActivity all = launch(intent, AllClassesActivity.class);
        final View root = all.getWindow().getDecorView();
        waitFor("today's card", () -> findText(root, dayTitle(LocalDate.now())) != null);
        // the student's class has lessons on every day of the week: a card for today and each of the next 6 days
        assertEquals(7, ((RecyclerView) all.findViewById(R.id.rvClass)).getAdapter().getItemCount());
        TextView past = findText(root, "晨读");
        // A past class offers no reminder: its remind button is GONE and its name takes the hint
        // colour.
        assertEquals(View.GONE, itemOf(past).findViewById(R.id.tvRemind).getVisibility());
        assertEquals(all.getResources().getColor(R.color.hint_color), past.getCurrentTextColor());

        waitFor("tomorrow's class", () -> findText(root, "天文观测") != null);
        // The remind helpers of HomeCourseRemindTest drive the same dialog flow as on the home
        // card.
        HomeCourseRemindTest.remindOf(root, "天文观测").performClick();
        HomeCourseRemindTest.remindBefore("开课前30分钟");
        waitForToast("设置课程提醒成功");
        // The backend's reminder row holds the picked lead time, 30 for "开课前30分钟".
        assertEquals(30, HomeCourseRemindTest.reminder("天文观测").get("minutes").asInt());
        waitFor("remind on", () -> "已开启".equals(HomeCourseRemindTest.remindOf(root, "天文观测").getText().toString()));
    }

    @Test
    public void noCoursesShowTheEmptyView() throws Exception {
        // A new guest has no class, so the list stays empty and llNodata shows.
        loginAs(newGuest());
        final AllClassesActivity all = launch(new Intent(), AllClassesActivity.class);
        waitFor("empty view", () -> all.findViewById(R.id.llNodata).getVisibility() == View.VISIBLE);
    }
}
