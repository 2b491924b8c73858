/*
 * Stand-in for the modified TimesSquare calendar picker (not served here): one list row per month
 * from the minimum date's month to the maximum's, a title, the day names and weeks of day cells,
 * Sunday first. Tapping a day in range selects it and tells the listener.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        SINGLE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    private final MonthAdapter adapter = new MonthAdapter();
    private final List<Calendar> months = new ArrayList<Calendar>();
    private Calendar minDate;
    private Calendar maxDate;
    private Calendar selectedDate;
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    /**
     * This stub makes no check on the two dates, unlike TimesSquare's init, which throws
     * IllegalArgumentException when either date is null or the minimum comes after the maximum.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        this.minDate = dayOf(minDate);
        this.maxDate = Calendar.getInstance();
        this.maxDate.setTime(maxDate);
        selectedDate = null;
        months.clear();
        Calendar month = dayOf(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.before(this.maxDate)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }

        /**
         * Any date is taken in this stub, unlike TimesSquare, which throws
         * IllegalArgumentException when the selected date lies outside the minimum and maximum.
         */
        public FluentInitializer withSelectedDate(Date date) {
            selectedDate = dayOf(date);
            adapter.notifyDataSetChanged();
            for (int i = 0; i < months.size(); i++) {
                if (isSameMonth(months.get(i), selectedDate)) setSelection(i);
            }
            return this;
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws the cells, so they read the stars and the shown plans again.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    private void selectDate(Calendar day) {
        selectedDate = day;
        adapter.notifyDataSetChanged();
        if (listener != null) listener.onDateSelected(day.getTime());
    }

    private static Calendar dayOf(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static boolean isSameMonth(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout monthView = new LinearLayout(context);
            monthView.setOrientation(LinearLayout.VERTICAL);

            Calendar month = months.get(position);
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
            monthView.addView(title);

            String[] dayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
            LinearLayout week = addWeek(monthView);
            for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
                TextView name = new TextView(context);
                name.setGravity(Gravity.CENTER);
                name.setText(dayNames[i]);
                week.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }

            Calendar day = (Calendar) month.clone();
            week = addWeek(monthView);
            for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
                week.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
            }
            while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && week.getChildCount() > 0) week = addWeek(monthView);
                week.addView(dayCell(context, (Calendar) day.clone()), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            while (week.getChildCount() < 7) week.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
            return monthView;
        }

        private LinearLayout addWeek(LinearLayout monthView) {
            LinearLayout week = new LinearLayout(monthView.getContext());
            monthView.addView(week, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return week;
        }

        private CalendarCellView dayCell(Context context, final Calendar day) {
            CalendarCellView cell = new CalendarCellView(context);
            cell.setDay(day);
            boolean inRange = !day.before(minDate) && day.getTime().before(maxDate.getTime());
            cell.setEnabled(inRange);
            if (!inRange) cell.setTextColor(Color.LTGRAY);
            if (day.equals(selectedDate)) cell.setBackgroundColor(0xFFDDDDDD);
            if (inRange) cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDate(day);
                }
            });
            return cell;
        }
    }
}
