/*
 * Stand-in for the day cell of the modified TimesSquare calendar (not served here): the day
 * number and, under it, a star in each shown plan's colour on a day that plan checked.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

public class CalendarCellView extends TextView {

    /**
     * Checked days: plan ordinal, then year, month (1 to 12) and day.
     */
    public static Map<Integer, Map<Integer, Map<Integer, Map<Integer, Boolean>>>> calendarCheckStarMap;
    /**
     * Whether each plan's stars are shown, by plan ordinal.
     */
    public static boolean[] selectedPlans = new boolean[4];

    private static final int[] STAR_COLORS = {0xFFC62828, 0xFF1565C0, 0xFF2E7D32, 0xFF6A1B9A};

    public CalendarCellView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    void setDay(Calendar day) {
        SpannableStringBuilder text = new SpannableStringBuilder(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        text.append('\n');
        for (int plan = 0; plan < selectedPlans.length; plan++) {
            if (!selectedPlans[plan] || !isChecked(plan, day)) continue;
            int start = text.length();
            text.append('\u2605');
            text.setSpan(new ForegroundColorSpan(STAR_COLORS[plan]), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    private static boolean isChecked(int plan, Calendar day) {
        if (calendarCheckStarMap == null || calendarCheckStarMap.get(plan) == null) return false;
        Map<Integer, Map<Integer, Boolean>> year = calendarCheckStarMap.get(plan).get(day.get(Calendar.YEAR));
        if (year == null || year.get(day.get(Calendar.MONTH) + 1) == null) return false;
        return Boolean.TRUE.equals(year.get(day.get(Calendar.MONTH) + 1).get(day.get(Calendar.DAY_OF_MONTH)));
    }
}
