// Stand-in for CalendarListView's DatePickerController (no registry serves CalendarListView), under the
// obfuscated name the app uses: q_() = getMaxYear, a(int,int,int) = onDayOfMonthSelected (month 0-based),
// a(d_2.b_2) = onDateRangeSelected.
package com.andexert.calendarlistview.library;

public interface c_2 {
    int q_();

    void a(int year, int month, int day);

    void a(d_2.b_2<d_2.a_2> selectedDays);
}
