// Stand-in for CalendarListView's DayPickerView (no registry serves CalendarListView): a vertical RecyclerView
// of months, one item per month from January of this year to December of the controller's max year.
// a(c_2) sets its controller, I() gives the month adapter, f() its layout manager (e(int) scrolls to a month).
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DayPickerView extends RecyclerView {
    private final MonthLayoutManager layoutManager;
    private d_2 adapter;

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new MonthLayoutManager(context);
        setLayoutManager(layoutManager);
    }

    /** Builds the month adapter that reports picked days to the controller. */
    public void a(c_2 controller) {
        adapter = new d_2(getContext(), controller);
        setAdapter(adapter);
    }

    public d_2 I() {
        return adapter;
    }

    public MonthLayoutManager f() {
        return layoutManager;
    }

    public static class MonthLayoutManager extends LinearLayoutManager {
        MonthLayoutManager(Context context) {
            super(context);
        }

        /** Scrolls so that the month at this position is at the top. */
        public void e(int position) {
            scrollToPositionWithOffset(position, 0);
        }
    }
}
