// Stand-in for CalendarListView's DayPickerView (no registry serves CalendarListView): a vertical RecyclerView
// of months, one item per month from January of this year to December of the controller's max year.
// setController sets its controller, getMonthAdapter() gives the month adapter, getMonthLayoutManager() its layout
// manager (scrollToMonth scrolls to a month).
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DayPickerView extends RecyclerView {
    private final MonthLayoutManager layoutManager;
    private SimpleMonthAdapter adapter;

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new MonthLayoutManager(context);
        setLayoutManager(layoutManager);
    }

    /** Builds the month adapter that reports picked days to the controller. */
    public void setController(DatePickerController controller) {
        adapter = new SimpleMonthAdapter(getContext(), controller);
        setAdapter(adapter);
    }

    public SimpleMonthAdapter getMonthAdapter() {
        return adapter;
    }

    public MonthLayoutManager getMonthLayoutManager() {
        return layoutManager;
    }

    public static class MonthLayoutManager extends LinearLayoutManager {
        MonthLayoutManager(Context context) {
            super(context);
        }

        /** Scrolls so that the month at this position is at the top. */
        public void scrollToMonth(int position) {
            scrollToPositionWithOffset(position, 0);
        }
    }
}
