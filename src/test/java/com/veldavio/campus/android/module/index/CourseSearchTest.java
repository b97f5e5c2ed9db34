/*
 * Drives the course search screen reached from the all-courses screen. The college tab narrows to
 * a class through college, major and class taps. The teacher tab searches by a name fragment, and
 * tapping the title opens a calendar that changes the search date. Expected names are read
 * straight from the backend's courses table for the same field, value and weekday, so the checks
 * follow whatever the timetable holds. Each test logs in as the student and opens the search. It
 * then finds the pager pages by fragment type and taps list rows by their text.
 */
package com.veldavio.campus.android.module.index;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.index.view.course.AllClassesActivity;
import com.veldavio.campus.android.module.index.view.course.SearchCourseActivity;
import com.veldavio.campus.android.module.index.view.course.SearchCourseByCollegeFragment;
import com.veldavio.campus.android.module.index.view.course.SearchCourseByTeacherFragment;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** HOME-04 search by college, HOME-05 search by teacher, HOME-06 the search date. */
public class CourseSearchTest extends HomeTestCase {

    /** The course names the timetable holds for this class or teacher on that day. */
    private static List<String> coursesOf(String field, String value, LocalDate date) {
        List<String> names = new ArrayList<>();
        // Holds the backend's lock while walking the table, as the other helpers that read it do.
        synchronized (backend) {
            for (JsonNode course : backend.table("courses")) {
                // Weekdays are numbered as LocalDate gives them, 1 for Monday to 7 for Sunday; a
                // Wednesday date keeps only rows with dayOfWeek 3.
                if (course.get(field).asText().equals(value) && course.get("dayOfWeek").asInt() == date.getDayOfWeek().getValue()) {
                    names.add(course.get("courseName").asText());
                }
            }
        }
        // Empty when nothing matches, which showsCourses takes as the no-class case.
        return names;
    }

    private static SearchCourseActivity openSearch() throws Exception {
        loginAs(STUDENT_PHONE);
        AllClassesActivity all = launch(new Intent(), AllClassesActivity.class);
        click(all, R.id.ivSearch);
        // The search icon starts SearchCourseActivity; its started intent is launched to get the
        // running screen.
        return launch(waitForNext(all, SearchCourseActivity.class), SearchCourseActivity.class);
    }

    private static View page(SearchCourseActivity search, Class<? extends Fragment> type) {
        // Finds the page among the attached fragments by type, since the pager gives no direct
        // handle on its fragments.
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Fails the test at once rather than returning null, so a missing page is not mistaken for
        // an empty one.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Taps the list item that shows this text, once it shows. */
    private static void tap(final View page, final String text) throws Exception {
        waitFor(text, () -> findText(page, text) != null);
        // The click goes to the whole row, which itemOf finds by climbing from the text to the
        // RecyclerView's direct child.
        itemOf(findText(page, text)).performClick();
    }

    private static void showsCourses(final View page, List<String> names) throws Exception {
        if (names.isEmpty()) {
            // An empty list expects the llNoClass view rather than any course names.
            waitFor("no class", () -> page.findViewById(R.id.llNoClass).getVisibility() == View.VISIBLE);
        } else {
            // Waits on the first name only, then checks every name at once without further
            // waiting.
            waitFor(names.get(0), () -> findText(page, names.get(0)) != null);
            for (String name : names) {
                assertNotNull(name, findText(page, name));
            }
        }
    }

    /** Opens the calendar from the title, taps that day of this month and saves. */
    private static void pickDate(SearchCourseActivity search, LocalDate date) throws Exception {
        // the calendar's last year comes from the framework's clock, which Robolectric starts in 1970: set it to now
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        click(search, R.id.tvTitle);
        // Gives the calendar 400 ms of main-looper time to open, so pickerView exists before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View picker = search.findViewById(R.id.pickerView);
        // A month header reads the year, "年", the month without a leading zero and "月"; the day
        // cell is searched only inside that month's row.
        View month = itemOf(findText(picker, date.getYear() + "年" + date.getMonthValue() + "月"));
        findText(month, String.valueOf(date.getDayOfMonth())).performClick();
        click(search, R.id.tvSave);
        // After saving, the title shows the date with zero-padded month and day.
        assertEquals(date.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), textOf(search, R.id.tvTitle));
    }

    @Test
    public void collegeDepartmentMajorClassShowsTheClassCoursesAndClearGoesBack() throws Exception {
        SearchCourseActivity search = openSearch();
        View page = page(search, SearchCourseByCollegeFragment.class);
        tap(page, "信息学院");
        tap(page, "计算机科学与技术");
        tap(page, "计科1601班");
        // The breadcrumb joins the three picks with ">".
        assertNotNull(findText(page, "信息学院>计算机科学与技术>计科1601班"));
        // CS1601 is the student's class and the class addCourse gives to added rows.
        showsCourses(page, coursesOf("classCode", "CS1601", LocalDate.now()));

        // Clearing hides the breadcrumb row, and the college list can be walked again from the
        // top.
        page.findViewById(R.id.ivClear).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.llTitle).getVisibility());
        tap(page, "信息学院");
        tap(page, "计算机科学与技术");
        tap(page, "计科1602班");
        // This second class is expected to have no courses on today's date.
        showsCourses(page, new ArrayList<String>());
    }

    @Test
    public void teacherSearchListsMatchesAndShowsThePickedTeachersCourses() throws Exception {
        SearchCourseActivity search = openSearch();
        // a touch reaches the tab around the title, not the title itself
        ((View) findText(search.findViewById(R.id.tabLayout), "按老师查找").getParent()).performClick();
        ViewPager pager = search.findViewById(R.id.viewPager);
        // The pager's current item must be the teacher fragment, which proves the tab tap switched
        // pages.
        assertEquals(SearchCourseByTeacherFragment.class,
                ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getClass());
        View page = page(search, SearchCourseByTeacherFragment.class);
        // An empty keyword gets a toast instead of a search.
        page.findViewById(R.id.tvSearch).performClick();
        waitForToast("老师名字不能为空");
        ((TextView) page.findViewById(R.id.etKeyWord)).setText("王");
        page.findViewById(R.id.tvSearch).performClick();
        waitForToast("没有查到有关老师，请重新输入");

        ((TextView) page.findViewById(R.id.etKeyWord)).setText("李");
        page.findViewById(R.id.tvSearch).performClick();
        // "李" matches both 李明 and 李红; picking 李红 fills the box with the full name.
        waitFor("李明", () -> findText(page, "李明") != null);
        tap(page, "李红");
        assertEquals("李红", ((TextView) page.findViewById(R.id.etKeyWord)).getText().toString());
        // T1001 is the teacher number that addCourse gives to 李红's rows.
        showsCourses(page, coursesOf("teacherNumber", "T1001", LocalDate.now()));
    }

    @Test
    public void aNewDateReloadsThePickedClass() throws Exception {
        SearchCourseActivity search = openSearch();
        View page = page(search, SearchCourseByCollegeFragment.class);
        tap(page, "信息学院");
        tap(page, "软件工程");
        tap(page, "软工1601班");
        // the class has lessons on Mondays only
        LocalDate monday = LocalDate.now().withDayOfMonth(1);
        // Walks forward from the 1st of the month to its first Monday, which falls on the 7th at
        // the latest, so pickDate finds it under this month's header.
        while (monday.getDayOfWeek() != DayOfWeek.MONDAY) {
            monday = monday.plusDays(1);
        }
        pickDate(search, monday);
        showsCourses(page, coursesOf("classCode", "SE1601", monday));
        // Also checks that the no-class view is hidden while courses show.
        assertEquals(View.GONE, page.findViewById(R.id.llNoClass).getVisibility());

        // Monday plus 5 is the Saturday of that week, at most the 12th, so it stays in the same
        // month and no lessons are expected.
        pickDate(search, monday.plusDays(5));
        showsCourses(page, new ArrayList<String>());
    }
}
