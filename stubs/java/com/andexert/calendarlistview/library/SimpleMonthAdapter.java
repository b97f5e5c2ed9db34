// Stand-in for CalendarListView's month adapter (no registry serves CalendarListView): one item per month, a grid
// of day cells; a tap selects that day and hands it to the controller. CalendarDay is a day, SelectedDays holds
// the picked days.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.MonthHolder> {
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final Context context;
    private final DatePickerController controller;
    private final int firstYear;
    private SelectedDays<CalendarDay> selectedDays = new SelectedDays<CalendarDay>();

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        this.context = context;
        this.controller = controller;
        firstYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Marks the picked days. */
    public void setSelectedDays(SelectedDays<CalendarDay> selectedDays) {
        this.selectedDays = selectedDays;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return Math.max(0, controller.getMaxYear() - firstYear + 1) * 12;
    }

    @Override
    public MonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MonthHolder(context);
    }

    @Override
    public void onBindViewHolder(MonthHolder holder, int position) {
        final int year = firstYear + position / 12;
        final int month = position % 12;
        holder.title.setText(year + "年" + (month + 1) + "月");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        CalendarDay selected = selectedDays.getFirst();
        for (int i = 0; i < holder.cells.length; i++) {
            TextView cell = holder.cells[i];
            final int day = i - offset + 1;
            if (day < 1 || day > daysInMonth) {
                cell.setText("");
                cell.setBackgroundColor(Color.TRANSPARENT);
                cell.setOnClickListener(null);
                cell.setClickable(false);
                continue;
            }
            boolean isSelected = selected != null && selected.year == year && selected.month == month
                    && selected.day == day;
            cell.setText(String.valueOf(day));
            cell.setTextColor(isSelected ? Color.WHITE : 0xFF333333);
            cell.setBackgroundColor(isSelected ? 0xFF3F8CFF : Color.TRANSPARENT);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap sets the first and last day to the same day and reports a range at
                    // once. In CalendarListView a first tap only starts a range, and
                    // onDateRangeSelected comes only when a later tap closes it. This stub also
                    // highlights only the first day, not a range.
                    CalendarDay picked = new CalendarDay(year, month, day);
                    selectedDays.setFirst(picked);
                    selectedDays.setLast(picked);
                    controller.onDayOfMonthSelected(year, month, day);
                    controller.onDateRangeSelected(selectedDays);
                    notifyDataSetChanged();
                }
            });
        }
    }

    static class MonthHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView[] cells = new TextView[42];

        MonthHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int cellHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(0xFF333333);
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
            root.addView(row(context, cellHeight, WEEK_DAYS, null, 0));
            for (int r = 0; r < 6; r++) {
                root.addView(row(context, cellHeight, null, cells, r * 7));
            }
        }

        private static LinearLayout row(Context context, int height, String[] labels, TextView[] cells, int start) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            for (int c = 0; c < 7; c++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                if (labels != null) {
                    cell.setText(labels[c]);
                    cell.setTextColor(0xFF999999);
                } else {
                    cells[start + c] = cell;
                }
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            return row;
        }
    }

    /** A day: a year, 0-based month and day of month; new CalendarDay() is today. */
    public static class CalendarDay implements Serializable {
        final int year;
        final int month;
        final int day;

        public CalendarDay() {
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DAY_OF_MONTH);
        }

        CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public Date getDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, day);
            return calendar.getTime();
        }
    }

    /** The picked days: the first and last day of the picked range. */
    public static class SelectedDays<K> implements Serializable {
        private K first;
        private K last;

        /** Sets the first picked day. */
        public void setFirst(K first) {
            this.first = first;
        }

        /** Sets the last picked day. */
        public void setLast(K last) {
            this.last = last;
        }

        /** The first picked day. */
        public K getFirst() {
            return first;
        }
    }
}
