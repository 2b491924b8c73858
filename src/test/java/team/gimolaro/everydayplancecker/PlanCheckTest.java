/*
 * Covers the plan check screen: a new plan fills its slot, and blank names are refused in both the
 * new plan and modify dialogs. A tap toggles today's check and moves the percent and the gauge.
 * The info dialog shows the plan with one chart bar per week, modify changes the name and goal in
 * place, and delete moves the plan to the done list and empties the slot. A long click on an empty
 * slot opens nothing, while one on a filled slot opens a dialog.
 */
package team.gimolaro.everydayplancecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import team.gimolaro.everydayplancecker.data.Enums;
import team.gimolaro.everydayplancecker.data.PlanData;
import team.gimolaro.everydayplancecker.data.vo.SingleCheckUnitVo;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanDataVo;
import team.gimolaro.everydayplancecker.utils.UtilOfDate;

public class PlanCheckTest extends AppTestBase {

    @Test
    public void newPlanShowsOnItsButton() {
        start();
        newPlan(1, "Run", 3);

        // OK closed the new plan dialog.
        assertFalse(latestDialog().isShowing());
        Calendar now = Calendar.getInstance();
        assertEquals("Run", text(view("plan_1")));
        assertEquals(string("plan_check_goal_text", 3), text(view("plan_1_goal")));
        // The start label is year, month and day with the month counted from 1, followed by a
        // tilde.
        assertEquals(now.get(Calendar.YEAR) + ". " + (now.get(Calendar.MONTH) + 1) + ". " + now.get(Calendar.DAY_OF_MONTH) + "~", text(view("plan_1_start")));
        // Formatted with %.1f in the default locale, in the same way as the expected screen text.
        assertEquals(String.format("%.1f", 0f) + "%", text(view("plan_1_percent")));
        assertEquals(View.VISIBLE, view("plan_1_info").getVisibility());
        assertEquals(View.VISIBLE, view("plan_1_gauge").getVisibility());
        assertEquals(string("str_plan_2_blank"), text(view("plan_2")));
    }

    @Test
    public void blankNamesAreRefused() {
        start();
        view("plan_1").performClick();
        idle();
        Dialog newDialog = latestDialog();
        ((TextView) view(newDialog, "new_plan_name")).setText("   ");
        // A name of spaces only is refused.
        click(newDialog, "new_plan_ok");
        assertEquals("Plan Name is empty.", ShadowToast.getTextOfLatestToast());
        assertTrue(newDialog.isShowing());
        // Nothing was added, so the slot is still null.
        assertEquals(null, PlanData.getInstance().getListOfInProgressPlanData().get(0));

        newPlan(2, "Read", 1);
        view("plan_2_info").performClick();
        idle();
        Dialog info = click(latestDialog(), "plan_modify_btn");
        ((TextView) view(info, "info_dialog_plan_name_modify")).setText("");
        // An emptied name is refused in the modify form too.
        click(info, "plan_modify_ok");
        assertEquals("Plan Name is empty.", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isShowing());
        // The modify controls stay visible after the refusal.
        assertEquals(View.VISIBLE, view(info, "plan_modify_ok").getVisibility());
    }

    @Test
    public void tapChecksAndUnchecksToday() {
        start();
        newPlan(1, "Run", 7);
        ImageView check = view("plan_1_check");
        View gauge = view("plan_1_gauge");
        // The gauge's full height, read before any check.
        int fullGauge = gauge.getLayoutParams().height;

        view("plan_1").performClick();
        assertTrue(PlanData.getInstance().isCheckedToday(Enums.PlanType.planA));
        assertEquals(image("plan_1_checked"), shadowOf(check.getDrawable()).getCreatedFromResId());
        float percent = PlanData.getInstance().getWeeklyPercent(PlanData.getInstance().getListOfInProgressPlanData().get(0)).get(0).getPercent();
        assertTrue(percent > 0);
        assertEquals(String.format("%.1f", percent) + "%", text(view("plan_1_percent")));
        // The gauge shrinks as the percent grows: its height is the full height times (100 minus
        // percent) over 100, cut to an int; for example, 200 at 25% gives 150.
        assertEquals((int) (fullGauge * (100 - percent) / 100f), gauge.getLayoutParams().height);

        view("plan_1").performClick();
        assertFalse(PlanData.getInstance().isCheckedToday(Enums.PlanType.planA));
        assertEquals(image("plan_1_not_checked"), shadowOf(check.getDrawable()).getCreatedFromResId());
        assertEquals(String.format("%.1f", 0f) + "%", text(view("plan_1_percent")));
        // With the check removed, the gauge returns to its full height.
        assertEquals(fullGauge, gauge.getLayoutParams().height);
    }

    @Test
    public void infoShowsThePlanAndABarPerWeek() {
        start();
        newPlan(1, "Run", 2);
        // The plan began two weeks ago and was checked on its first day.
        SinglePlanDataVo plan = PlanData.getInstance().getListOfInProgressPlanData().get(0);
        // Two weeks before today's midnight, so the plan spans three weeks: the current week and
        // the two before it.
        long begin = UtilOfDate.getSaveTime(System.currentTimeMillis()) - 14L * 24 * 60 * 60 * 1000;
        plan.getLastPlan().setBeginTime(begin);
        // A check on the first day gives the first week a nonzero percent.
        PlanData.getInstance().addCheck(Enums.PlanType.planA, new SingleCheckUnitVo(1, begin, plan.getPlanIdentifier(), 0));

        Dialog newPlanDialog = latestDialog();
        view("plan_2").performLongClick();
        idle();
        // A long click on the empty slot opens no dialog.
        assertSame(newPlanDialog, latestDialog());

        view("plan_1_info").performClick();
        idle();
        Dialog info = latestDialog();
        assertEquals("Run", text(view(info, "info_dialog_plan_name")));
        assertEquals(string("plan_check_goal_text", 2), text(view(info, "info_dialog_plan_goal")));
        assertEquals(string("plan_check_achievement_text", PlanData.getInstance().getTotalPercent(Enums.PlanType.planA)) + "%",
                text(view(info, "info_dialog_plan_achievement")));

        ViewGroup chart = view(info, "plan_chart");
        // Measures and lays out the chart by hand at its set width and 200 px high, so the tap
        // below has a real area to hit.
        chart.measure(View.MeasureSpec.makeMeasureSpec(chart.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, chart.getMeasuredWidth(), 200);
        // The width is in pixels; divided by the density it gives 50 dp per week across three
        // weeks.
        assertEquals(3 * 50, chart.getLayoutParams().width / (int) info.getContext().getResources().getDisplayMetrics().density);
        // The first week's bar is the only one with a height: tapping it shows its percent.
        tap(chart, chart.getWidth() / 6f, 150);
        // The tapped bar's percent label is the chart's only child.
        assertEquals(1, chart.getChildCount());
        float firstWeek = PlanData.getInstance().getWeeklyPercent(plan).get(0).getPercent();
        assertEquals(String.format("%.1f", firstWeek) + "%", text(chart.getChildAt(0)));

        click(info, "plan_info_dialog_bg");
        assertFalse(info.isShowing());

        view("plan_1").performLongClick();
        idle();
        // A long click on a filled slot opens a new dialog.
        assertNotEquals(info, latestDialog());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void modifyChangesNameAndGoal() {
        start();
        newPlan(1, "Run", 1);
        view("plan_1_info").performClick();
        idle();
        Dialog info = click(latestDialog(), "plan_modify_btn");
        assertEquals(View.VISIBLE, view(info, "info_dialog_plan_name_modify").getVisibility());
        assertEquals(View.INVISIBLE, view(info, "info_dialog_plan_name").getVisibility());

        click(info, "plan_modify_goal_down");
        // Down from 1 wraps to 7, and the two up-clicks then go from 7 to 1 and from 1 to 2.
        assertEquals("7", text(view(info, "plan_modify_goal")));
        click(info, "plan_modify_goal_up");
        click(info, "plan_modify_goal_up");
        assertEquals("2", text(view(info, "plan_modify_goal")));
        ((TextView) view(info, "info_dialog_plan_name_modify")).setText("Swim");
        click(info, "plan_modify_ok");

        assertFalse(info.isShowing());
        assertEquals("Swim", text(view("plan_1")));
        assertEquals(string("plan_check_goal_text", 2), text(view("plan_1_goal")));
        // Modified on the day it began, the plan still holds a single unit.
        assertEquals(1, PlanData.getInstance().getListOfInProgressPlanData().get(0).getListOfPlanUnitData().size());
    }

    @Test
    public void deleteEndsThePlan() {
        start();
        newPlan(1, "Run", 1);
        // Checks today before deleting the plan.
        view("plan_1").performClick();
        SinglePlanDataVo plan = PlanData.getInstance().getListOfInProgressPlanData().get(0);
        view("plan_1_info").performClick();
        idle();
        click(click(latestDialog(), "plan_modify_btn"), "plan_delete_ok");

        assertEquals(null, PlanData.getInstance().getListOfInProgressPlanData().get(0));
        assertSame(plan, PlanData.getInstance().getListOfDonePlanData().get(0));
        // No star entry remains under the slot's index 0.
        assertFalse(PlanData.getInstance().getCalendarCheckStarMap().containsKey(0));
        assertEquals(string("str_plan_1_blank"), text(view("plan_1")));
        assertEquals(View.INVISIBLE, view("plan_1_info").getVisibility());
    }

    private int image(String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // A down event and an up event 10 ms apart at the same point form a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
