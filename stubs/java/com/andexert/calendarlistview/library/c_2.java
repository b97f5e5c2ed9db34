// Stand-in for CalendarListView's picker controller (no registry serves CalendarListView), under the name the app
// uses: q_() gives the last year shown, a(int,int,int) is told the picked day (month 0-based), a(d_2.b_2) the
// picked days.
package com.andexert.calendarlistview.library;

public interface c_2 {
    int q_();

    void a(int year, int month, int day);

    void a(d_2.b_2<d_2.a_2> selectedDays);
}
