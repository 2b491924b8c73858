/*
 * Checks that plans and daily checks survive a save and a reload, that each plan slot keeps its
 * own identifier for checks and percentages, and that weekly goals are counted in weeks that begin
 * on Sunday. The first test drives the activity through AppTestBase, then replaces the PlanData
 * singleton and reloads it from the saved file. The other two tests install their own PlanData
 * with setInstance before adding plans, so any code that reads the singleton sees the same object
 * the test fills.
 */
package team.gimolaro.everydayplancecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import team.gimolaro.everydayplancecker.data.Const;
import team.gimolaro.everydayplancecker.data.Enums;
import team.gimolaro.everydayplancecker.data.PlanData;
import team.gimolaro.everydayplancecker.data.vo.SingleCheckUnitVo;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanDataVo;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanUnitDataVo;
import team.gimolaro.everydayplancecker.data.vo.WeeklyCheckPercentVo;
import team.gimolaro.everydayplancecker.utils.UtilOfDate;

public class PlanDataTest extends AppTestBase {

    @Test
    public void plansAndChecksAreKeptAcrossAStart() {
        start();
        newPlan(1, "Run", 3);
        view("plan_1").performClick();
        SinglePlanDataVo plan = PlanData.getInstance().getListOfInProgressPlanData().get(0);
        // More checks of the same day, as an older save may hold, one of them at another hour.
        PlanData.getInstance().getListOfCheck().add(new SingleCheckUnitVo(1, UtilOfDate.getSaveTime(System.currentTimeMillis()), plan.getPlanIdentifier(), 0));
        // The reload below expects a single check, so checks of one plan on the same day must
        // merge into one, even when they are at different hours.
        PlanData.getInstance().getListOfCheck().add(new SingleCheckUnitVo(1, UtilOfDate.getSaveTime(System.currentTimeMillis()) + 60 * 60 * 1000, plan.getPlanIdentifier(), 0));
        // Pausing and stopping the activity must write the save file, which the next line looks
        // for under the app's files directory.
        controller.pause().stop();
        assertTrue(new File(activity.getFilesDir() + Const.saveFilePath + Const.saveFile).exists());

        // A fresh singleton followed by init makes every later assertion read data loaded from the
        // file just written, not data still held in memory.
        PlanData.setInstance(new PlanData());
        PlanData.init(activity);

        assertEquals("Run", PlanData.getInstance().getListOfInProgressPlanData().get(0).getLastPlan().getPlanName());
        // Only the planA slot was filled, so slot 1 must load as null.
        assertEquals(null, PlanData.getInstance().getListOfInProgressPlanData().get(1));
        assertEquals(1, PlanData.getInstance().getListOfCheck().size());
        Calendar today = Calendar.getInstance();
        // The star map is keyed by plan ordinal, then year, month and day; Calendar.MONTH counts
        // from 0, hence the +1 to reach the map's months 1 to 12.
        Map<Integer, Boolean> month = PlanData.getInstance().getCalendarCheckStarMap().get(0)
                .get(today.get(Calendar.YEAR)).get(today.get(Calendar.MONTH) + 1);
        assertEquals(Boolean.TRUE, month.get(today.get(Calendar.DAY_OF_MONTH)));

        // After the reload, a new start must show the loaded plan's name and still count today as
        // checked.
        start();
        assertEquals("Run", text(view("plan_1")));
        assertTrue(PlanData.getInstance().isCheckedToday(Enums.PlanType.planA));
    }

    @Test
    public void eachPlanKeepsItsOwnIdentifier() {
        long now = System.currentTimeMillis();
        PlanData data = new PlanData();
        // The instance is set before addNewPlan, so code reading PlanData.getInstance() works on
        // this same object.
        PlanData.setInstance(data);
        data.addNewPlan(new SinglePlanUnitDataVo("Read", 2, now, 0L, Enums.PlanType.planC, 0));
        // A planC plan sits at index 2 of the in-progress list.
        SinglePlanDataVo read = data.getListOfInProgressPlanData().get(2);
        data.addCheck(Enums.PlanType.planC, new SingleCheckUnitVo(1, UtilOfDate.getSaveTime(now), read.getPlanIdentifier(), 0));
        // The percentage looked up by plan and by identifier must match exactly (delta 0).
        assertEquals(data.getTotalPercent(read), data.getTotalPercent(read.getPlanIdentifier()), 0f);

        // A new plan in the same slot, then one in another slot.
        data.addNewPlan(new SinglePlanUnitDataVo("Swim", 3, now, 0L, Enums.PlanType.planC, 0));
        // Slot 2 is read again because it now holds Swim, so the check goes to the new plan.
        data.addCheck(Enums.PlanType.planC, new SingleCheckUnitVo(1, UtilOfDate.getSaveTime(now), data.getListOfInProgressPlanData().get(2).getPlanIdentifier(), 0));
        data.addNewPlan(new SinglePlanUnitDataVo("Run", 3, now, 0L, Enums.PlanType.planA, 0));
        // Plans made in the same millisecond but in different slots must still get different
        // identifiers.
        assertNotEquals(data.getListOfInProgressPlanData().get(2).getPlanIdentifier(), data.getListOfInProgressPlanData().get(0).getPlanIdentifier());
        // planA has no check of its own, and the checks on planC's identifiers must not count for
        // it.
        assertFalse(data.isCheckedToday(Enums.PlanType.planA));
    }

    @Test
    public void weeksStartOnSundayAndAMidWeekStartLowersTheFirstGoal() {
        Calendar saturday = Calendar.getInstance();
        saturday.add(Calendar.WEEK_OF_YEAR, -3);
        saturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        saturday.set(Calendar.HOUR_OF_DAY, 23);
        long sat = saturday.getTimeInMillis();
        // Two hours after Saturday 23:00 is Sunday 01:00, just past the week boundary.
        long sunday = sat + 2 * 60 * 60 * 1000;
        // Day numbers follow Calendar, with Sunday 1 and Saturday 7.
        assertEquals(7, UtilOfDate.getDayOfWeek(sat));
        assertEquals(1, UtilOfDate.getDayOfWeek(sunday));
        // Saturday minus six days plus three hours is Monday 02:00 of the same week, so zero weeks
        // lie between the two times.
        assertEquals(0, UtilOfDate.getWeekCountBetween(sat - 6 * 24 * 60 * 60 * 1000L + 3 * 60 * 60 * 1000, sat));
        assertEquals(1, UtilOfDate.getWeekCountBetween(sat, sunday));
        assertFalse(UtilOfDate.isSameDate(sat, sunday));
        assertTrue(UtilOfDate.isSameDate(sunday, UtilOfDate.getSaveTime(sunday)));

        // A plan begun on the Wednesday of that week, goal 7: 4 days are left, so the goal is 4.
        long wednesday = UtilOfDate.getSaveTime(sat) - 3 * 24 * 60 * 60 * 1000L + 9 * 60 * 60 * 1000;
        PlanData data = new PlanData();
        PlanData.setInstance(data);
        data.addNewPlan(new SinglePlanUnitDataVo("Run", 7, wednesday, 0L, Enums.PlanType.planB, 0));
        SinglePlanDataVo plan = data.getListOfInProgressPlanData().get(1);
        // The Wednesday and Thursday checks fall in the first week, and the Sunday check falls in
        // the second.
        for (long time : new long[] {wednesday, wednesday + 24 * 60 * 60 * 1000L, sunday}) {
            data.addCheck(Enums.PlanType.planB, new SingleCheckUnitVo(1, UtilOfDate.getSaveTime(time), plan.getPlanIdentifier(), 0));
        }

        List<WeeklyCheckPercentVo> weeks = data.getWeeklyPercent(plan);
        // The weeks run from the plan's week, three weeks back, through the current week: four in
        // all.
        assertEquals(4, weeks.size());
        assertEquals(4, weeks.get(0).getGoal());
        // Two checks against a goal of four: 2 / 4 = 50%.
        assertEquals(50f, weeks.get(0).getPercent(), 0.01f);
        assertEquals(7, weeks.get(1).getGoal());
        // A full week has goal 7, and it has one check (Sunday): 100 / 7, about 14.29%.
        assertEquals(100f / 7, weeks.get(1).getPercent(), 0.01f);
    }
}
