// Stand-in for CalendarListView's picker controller (no registry serves CalendarListView): getMaxYear() gives the
// last year shown, onDayOfMonthSelected is told the picked day (month 0-based), onDateRangeSelected the picked
// days.
package com.andexert.calendarlistview.library;

public interface DatePickerController {
    int getMaxYear();

    void onDayOfMonthSelected(int year, int month, int day);

    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
