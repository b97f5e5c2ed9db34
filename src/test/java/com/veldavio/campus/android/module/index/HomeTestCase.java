package com.veldavio.campus.android.module.index;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.AppTestCase;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.stub.BackendServer;

import org.junit.After;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** What the home and course tests share: the home screen, rows added for one test, list items. */
abstract class HomeTestCase extends AppTestCase {

    static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final List<JsonNode> added = new ArrayList<>();

    static MainActivity startMain(String phone) {
        loginAs(phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Adds a row to a table for this test only. */
    ObjectNode addRow(String table, ObjectNode row) {
        synchronized (backend) {
            backend.table(table).add(row);
        }
        added.add(row);
        return row;
    }

    /** A course of class CS1601 (the student's class), taught by T1001, on this day of the week. */
    ObjectNode addCourse(int dayOfWeek, String classTime, String name) {
        ObjectNode row = BackendServer.NODES.objectNode();
        row.put("dayOfWeek", dayOfWeek);
        row.put("period", "11-12节");
        row.put("courseName", name);
        row.put("courseCode", "X" + name.hashCode());
        row.put("teacherName", "李红");
        row.put("teacherNumber", "T1001");
        row.put("classTime", classTime);
        row.put("restTime", "23:59");
        row.put("classroom", "教一401");
        row.put("classCode", "CS1601");
        return addRow("courses", row);
    }

    ObjectNode addCourseToday(String classTime, String name) {
        return addCourse(LocalDate.now().getDayOfWeek().getValue(), classTime, name);
    }

    /** The title the app gives a day: "MM.dd" and the weekday. */
    static String dayTitle(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("MM.dd")) + WEEKDAYS[date.getDayOfWeek().getValue() - 1];
    }

    /** The list item (a direct child of a RecyclerView) that holds this view. */
    static View itemOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @After
    public void removeAddedRows() {
        BackendServer.clock = java.time.Clock.systemDefaultZone();
        synchronized (backend) {
            for (String table : new String[]{"courses", "chatRooms", "organizations", "courseReminds"}) {
                for (Iterator<JsonNode> it = backend.table(table).iterator(); it.hasNext(); ) {
                    JsonNode row = it.next();
                    for (JsonNode mine : added) {
                        if (row == mine || table.equals("courseReminds")
                                && row.get("courseName").equals(mine.get("courseName"))) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }
    }
}
