/*
 * Drives the calendar screen that the options menu opens. It covers star marks that follow stored
 * checks and the select buttons, the make-up check dialog on a past day, and no dialog on future
 * days or days before any plan. It also checks that a screen rebuilt by the system still records
 * checks, and that a make-up check takes the plan version in force on its day. Days are found by
 * walking the picker's month adapter to the cell whose text starts with the day number, and stars
 * are counted as ★ characters in that text.
 */
package team.gimolaro.everydayplancecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import team.gimolaro.everydayplancecker.customview.CustomPlanCheckDialog;
import team.gimolaro.everydayplancecker.data.Enums;
import team.gimolaro.everydayplancecker.data.PlanData;
import team.gimolaro.everydayplancecker.data.vo.SingleCheckUnitVo;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanDataVo;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanUnitDataVo;
import team.gimolaro.everydayplancecker.utils.UtilOfDate;

public class CalendarTest extends AppTestBase {

    /**
     * One day in milliseconds, used to move begin times and picked dates whole days back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void starsFollowChecksAndSelectButtons() throws Exception {
        start();
        newPlan(1, "Run", 3);
        newPlan(2, "Read", 2);
        // Checks Run for today, so today's cell shows one star.
        view("plan_1").performClick();
        openCalendar();

        assertEquals("Run", text(view("select_btn_plan_1")));
        assertEquals("Read", text(view("select_btn_plan_2")));
        assertEquals(View.INVISIBLE, view("select_btn_plan_3").getVisibility());
        // Opening the calendar selects only the first slot's plan, so Read's stars are not drawn.
        assertTrue(CalendarCellView.selectedPlans[0]);
        assertFalse(CalendarCellView.selectedPlans[1]);
        Calendar today = Calendar.getInstance();
        assertEquals(1, stars(today));

        // Toggling Run's select button first hides its star and then restores it.
        view("select_btn_plan_1").performClick();
        assertEquals(0, stars(today));
        view("select_btn_plan_1").performClick();
        assertEquals(1, stars(today));

        // A year back to a year ahead; scrolling to the last month adds a year.
        CalendarPickerView calendar = view("calendar_view");
        assertEquals(25, calendar.getAdapter().getCount());
        // The scroll listener is private to AbsListView, so reflection fetches it to fake a
        // scroll.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) listener.get(calendar);
        // First visible item 24, one visible, 25 in total: the last month is in view; 37 below is
        // 25 plus twelve months.
        scroll.onScroll(calendar, 24, 1, 25);
        scroll.onScrollStateChanged(calendar, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(37, calendar.getAdapter().getCount());
    }

    @Test
    public void pastDayGetsAMakeUpCheck() {
        start();
        newPlan(1, "Run", 3);
        SinglePlanDataVo plan = PlanData.getInstance().getListOfInProgressPlanData().get(0);
        // Moves Run's start three days back so that a day two days ago falls inside the plan.
        plan.getLastPlan().setBeginTime(System.currentTimeMillis() - 3 * DAY);
        openCalendar();

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        Dialog dialog = tapDay(day);
        assertEquals("Run", text(view(dialog, "check_dialog_plan_1")));
        assertEquals(View.GONE, view(dialog, "check_dialog_plan_2").getVisibility());
        click(dialog, "check_dialog_plan_1");
        assertTrue(PlanData.getInstance().isChecked(day.getTimeInMillis(), Enums.PlanType.planA));
        // Closing the dialog redraws the stars on the calendar.
        click(dialog, "plan_check_dialog_bg");
        assertEquals(1, stars(day));

        click(tapDay(day), "check_dialog_plan_1");
        assertFalse(PlanData.getInstance().isChecked(day.getTimeInMillis(), Enums.PlanType.planA));
        assertEquals(0, stars(day));

        // Checks today through the calendar; after Back, the plan screen must show the check too.
        click(click(tapDay(Calendar.getInstance()), "check_dialog_plan_1"), "plan_check_dialog_bg");
        activity.onBackPressed();
        idle();
        assertTrue(PlanData.getInstance().isCheckedToday(Enums.PlanType.planA));
        // Compares the resource id that the check image was created from.
        assertEquals(activity.getResources().getIdentifier("plan_1_checked", "drawable", activity.getPackageName()),
                shadowOf(((android.widget.ImageView) view("plan_1_check")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCalendarThatTheSystemRecreatesStillTakesChecks() {
        start();
        newPlan(1, "Run", 3);
        openCalendar();
        // recreate rebuilds the activity from saved state, so the fragments come back through
        // restoring rather than through a fresh onCreate.
        controller.recreate();
        activity = controller.get();
        idle();

        click(click(tapDay(Calendar.getInstance()), "check_dialog_plan_1"), "plan_check_dialog_bg");
        assertEquals(1, stars(Calendar.getInstance()));
        activity.onBackPressed();
        idle();
        assertTrue(PlanData.getInstance().isCheckedToday(Enums.PlanType.planA));
        assertEquals("Run", text(view("plan_1")));
    }

    @Test
    public void futureDaysAndDaysBeforeEveryPlanOpenNothing() {
        start();
        newPlan(1, "Run", 3);
        openCalendar();
        Dialog before = latestDialog();

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // No new dialog appears for tomorrow, so the latest dialog is still the one shown before.
        assertSame(before, tapDay(tomorrow));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday is before Run began today, so again nothing opens.
        assertSame(before, tapDay(yesterday));
    }

    @Test
    public void makeUpCheckTakesTheUnitInForceThatDay() {
        start();
        long now = System.currentTimeMillis();
        // Run begins 21 days ago, and the modification makes Swim the unit in force from today.
        PlanData.getInstance().addNewPlan(new SinglePlanUnitDataVo("Run", 3, now - 21 * DAY, 0L, Enums.PlanType.planA, 0));
        PlanData.getInstance().modifyPlan(new SinglePlanUnitDataVo("Swim", 5, now, 0L, Enums.PlanType.planA, 0));

        for (long time : new long[] {now - 14 * DAY, now}) {
            CustomPlanCheckDialog dialog = new CustomPlanCheckDialog(activity, new Date(time));
            dialog.show();
            click(dialog, "check_dialog_plan_1");
        }

        // Fourteen days ago only Run had begun, which gives version 0, while today's check carries
        // version 1.
        assertEquals(0, checkOn(now - 14 * DAY).getModifyVersion());
        assertEquals(1, checkOn(now).getModifyVersion());
    }

    private void openCalendar() {
        // Passes the menu's first item straight to the handler, as a tap on it would.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().getItem(0));
        idle();
    }

    private static SingleCheckUnitVo checkOn(long time) {
        for (SingleCheckUnitVo vo : PlanData.getInstance().getListOfCheck()) {
            // Returns the first stored check on the same calendar day, or null if there is none.
            if (UtilOfDate.isSameDate(vo.getTime(), time)) return vo;
        }
        return null;
    }

    /**
     * Taps the day's cell and returns the newest dialog.
     */
    private Dialog tapDay(Calendar day) {
        cell(day).performClick();
        idle();
        return latestDialog();
    }

    private int stars(Calendar day) {
        // A limit of -1 keeps trailing empty pieces, so stars at the end still count; for example,
        // "5\n★★" splits into 3 pieces, which gives 2 stars.
        return text(cell(day)).split("\u2605", -1).length - 1;
    }

    /**
     * The day's cell, as the calendar draws its month now.
     */
    private CalendarCellView cell(Calendar day) {
        CalendarPickerView calendar = view("calendar_view");
        for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
            Calendar month = (Calendar) calendar.getAdapter().getItem(i);
            if (month.get(Calendar.YEAR) != day.get(Calendar.YEAR) || month.get(Calendar.MONTH) != day.get(Calendar.MONTH)) continue;
            // Builds the month view fresh from the adapter, so cell text reflects the current
            // data.
            ViewGroup weeks = (ViewGroup) calendar.getAdapter().getView(i, null, calendar);
            for (int w = 0; w < weeks.getChildCount(); w++) {
                // Children that are not view groups hold no day cells.
                if (!(weeks.getChildAt(w) instanceof ViewGroup)) continue;
                ViewGroup week = (ViewGroup) weeks.getChildAt(w);
                for (int d = 0; d < week.getChildCount(); d++) {
                    // A cell's text starts with its day number and a newline; matching that prefix
                    // keeps day 1 from matching day 12.
                    if (week.getChildAt(d) instanceof CalendarCellView
                            && text(week.getChildAt(d)).startsWith(day.get(Calendar.DAY_OF_MONTH) + "\n")) {
                        return (CalendarCellView) week.getChildAt(d);
                    }
                }
            }
        }
        throw new AssertionError("no cell for " + day.getTime());
    }
}
