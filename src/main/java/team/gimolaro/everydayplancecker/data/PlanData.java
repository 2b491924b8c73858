/*
 * Keeps the app's plan state in one shared instance: up to four in-progress plans with one slot
 * per PlanType ordinal, a list of finished plans, and a flat list of check records tied to plans
 * only by plan identifier. init loads saved data, removes duplicate checks and rebuilds a lookup
 * from plan type to year, month and day, built from the checks of in-progress plans. addCheck and
 * cancelCheck keep the list and that lookup in step. addNewPlan, modifyPlan and donePlan move
 * plans through their slots. The percent methods compare counted checks with goals taken from a
 * plan's units, week by week or in total.
 */
package team.gimolaro.everydayplancecker.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import team.gimolaro.everydayplancecker.data.vo.SingleCheckUnitVo;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanDataVo;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanUnitDataVo;
import team.gimolaro.everydayplancecker.data.vo.WeeklyCheckPercentVo;
import team.gimolaro.everydayplancecker.utils.UtilOfDate;
import team.gimolaro.everydayplancecker.utils.UtilOfFile;

public class PlanData {
    /**
     * Indexed by PlanType ordinal, and a null element means that type has no plan in progress. No
     * method here adds or removes elements; they only get and set by ordinal.
     */
    private List<SinglePlanDataVo> listOfInProgressPlanData;
    /**
     * Finished plans, in the order donePlan moved them here; getTotalPercent(int) and
     * getNewPlanIdentifier still search them.
     */
    private List<SinglePlanDataVo> listOfDonePlanData;
    /**
     * Keyed by plan-type ordinal, then by year, month and day as UtilOfDate returns them. A
     * present day key maps to true and marks a checked date.
     */
    private Map<Integer, Map<Integer, Map<Integer, Map<Integer, Boolean>>>> calendarCheckStarMap;
    /**
     * Every check record of every plan, done or in progress, linked to its plan only by plan
     * identifier.
     */
    private List<SingleCheckUnitVo> listOfCheck;

    private static PlanData INSTANCE;

    /**
     * Lazily creates an empty instance on first use. After setInstance replaces it, callers
     * holding the old reference keep the old data.
     */
    public static PlanData getInstance() {
        if(INSTANCE == null) INSTANCE = new PlanData();
        return INSTANCE;
    }
    public static void setInstance(PlanData planData) { INSTANCE = planData; }

    public PlanData() {
        listOfInProgressPlanData = new ArrayList<>();
        // One null slot for each of the four PlanType values, so get and set by ordinal work
        // before any plan exists.
        for(int i = 0; i < 4; i++) listOfInProgressPlanData.add(null);
        listOfDonePlanData = new ArrayList<>();
        listOfCheck = new ArrayList<>();

        calendarCheckStarMap = new HashMap<>();
    }

    public static void init(Context context) {
        // Loading must come first, because the steps below read and replace the lists of whatever
        // instance getInstance returns afterwards.
        UtilOfFile.loadPlanDataFromFile(context);

        // Duplicates are judged by SingleCheckUnitVo's equals and hashCode. The rebuilt list
        // follows HashSet iteration order, not the saved order.
        Set<SingleCheckUnitVo> removeDuplicationSet = new HashSet<>();
        for(SingleCheckUnitVo vo : getInstance().getListOfCheck()) {
            if(!removeDuplicationSet.contains(vo)) removeDuplicationSet.add(vo);
        }
        List<SingleCheckUnitVo> removeDuplicationList = new ArrayList<>();
        for(SingleCheckUnitVo vo : removeDuplicationSet) removeDuplicationList.add(vo);
        getInstance().setListOfCheck(removeDuplicationList);

        // The lookup is rebuilt from scratch so that it mirrors the deduplicated list.
        getInstance().setCalendarCheckStarMap(new HashMap<Integer, Map<Integer, Map<Integer, Map<Integer, Boolean>>>>());
        for(SingleCheckUnitVo vo : getInstance().getListOfCheck()) {
            Enums.PlanType planType = getInstance().getPlanTypeFromCheckVo(vo);
            // A check whose identifier matches no in-progress plan, such as a check of a done
            // plan, stays in the list but gets no calendar entry.
            if(planType == null) continue;

            getInstance().addCheckToMap(planType, vo);
        }
    }

    @SuppressLint("UseSparseArrays")
    public void addCheck(Enums.PlanType planType, SingleCheckUnitVo singleCheckUnitVo) {
        listOfCheck.add(singleCheckUnitVo);
        addCheckToMap(planType, singleCheckUnitVo);
    }

    /**
     * Creates each missing level on the way down. For example, a planB check on the fifth of a
     * month ends as map[1][year][month][5] = true.
     */
    public void addCheckToMap(Enums.PlanType planType, SingleCheckUnitVo singleCheckUnitVo) {
        Map<Integer, Map<Integer, Map<Integer, Boolean>>> planMap;
        planMap = calendarCheckStarMap.get(planType.ordinal());
        if(planMap == null) {
            planMap = new HashMap<>();
            calendarCheckStarMap.put(planType.ordinal(), planMap);
        }

        Map<Integer, Map<Integer, Boolean>> yearMap = planMap.get(UtilOfDate.getYear(singleCheckUnitVo.getTime()));
        if(yearMap == null) {
            yearMap = new HashMap<>();
            planMap.put(UtilOfDate.getYear(singleCheckUnitVo.getTime()), yearMap);
        }

        Map<Integer, Boolean> monthMap = yearMap.get(UtilOfDate.getMonth(singleCheckUnitVo.getTime()));
        if(monthMap == null) {
            monthMap = new HashMap<>();
            yearMap.put(UtilOfDate.getMonth(singleCheckUnitVo.getTime()), monthMap);
        }

        monthMap.put(UtilOfDate.getDate(singleCheckUnitVo.getTime()), true);
    }

    /**
     * Removes the day from the lookup, then removes every record with the same plan identifier on
     * the same date, whatever its check value. planType only picks the lookup branch and the log
     * text.
     */
    public void cancelCheck(Enums.PlanType planType, SingleCheckUnitVo singleCheckUnitVo) {
        cancelCheckToMap(planType, singleCheckUnitVo);

        // The loop reads a shallow copy but removes from the live list by index. Walking from the
        // end keeps the lower indices the same in both lists, since a removal only shifts later
        // elements. The cast needs listOfCheck to be an ArrayList.
        List<SingleCheckUnitVo> tmpCheckList = (List)((ArrayList)listOfCheck).clone();
        for(int i = tmpCheckList.size() - 1; i >= 0; i--) {
            Log.i(Const.TAG, "<list> planType" + planType + " time : " + UtilOfDate.getMonth(tmpCheckList.get(i).getTime()) +
                    "/" + UtilOfDate.getDate(tmpCheckList.get(i).getTime()) + " checkVo time : " + UtilOfDate.getMonth(singleCheckUnitVo.getTime()) +
                    "/" + UtilOfDate.getDate(singleCheckUnitVo.getTime()));

            if(tmpCheckList.get(i).getPlanIdentifier() == singleCheckUnitVo.getPlanIdentifier() &&
                    UtilOfDate.isSameDate(tmpCheckList.get(i).getTime(), singleCheckUnitVo.getTime())) {

                Log.i(Const.TAG, "<remove> planType" + planType + " time : " + UtilOfDate.getMonth(tmpCheckList.get(i).getTime()) +
                        "/" + UtilOfDate.getDate(tmpCheckList.get(i).getTime()) + " checkVo time : " + UtilOfDate.getMonth(singleCheckUnitVo.getTime()) +
                        "/" + UtilOfDate.getDate(singleCheckUnitVo.getTime()));

                listOfCheck.remove(i);
            }
        }


        Log.d(Const.TAG, "cancel planType : " + planType + ", date :" + UtilOfDate.getMonth(singleCheckUnitVo.getTime()) +
                "/" + UtilOfDate.getDate(singleCheckUnitVo.getTime()));
        // From here the method only logs the remaining checks under the slot's plan name and
        // changes nothing.
        SinglePlanDataVo planDataVo = listOfInProgressPlanData.get(planType.ordinal());
        for(SingleCheckUnitVo vo : listOfCheck) {
            if(planDataVo != null) {
                Log.d(Const.TAG, "[cancelCheck()] planType : " + planType + ", planName : " + planDataVo.getLastPlan().getPlanName() +
                        "date : " + UtilOfDate.getMonth(vo.getTime()) + "/" + UtilOfDate.getDate(vo.getTime()));
            }
        }
    }

    public void cancelCheckToMap(Enums.PlanType planType, SingleCheckUnitVo singleCheckUnitVo) {
        // Each level is tested in turn, so a date that was never added returns quietly instead of
        // throwing.
        if(calendarCheckStarMap.get(planType.ordinal()) == null) return;
        if(calendarCheckStarMap.get(planType.ordinal()).get(UtilOfDate.getYear(singleCheckUnitVo.getTime())) == null) return;
        if(calendarCheckStarMap.get(planType.ordinal()).get(UtilOfDate.getYear(singleCheckUnitVo.getTime())).get(UtilOfDate.getMonth(singleCheckUnitVo.getTime())) == null) return;
        if(calendarCheckStarMap.get(planType.ordinal()).get(UtilOfDate.getYear(singleCheckUnitVo.getTime())).get(UtilOfDate.getMonth(singleCheckUnitVo.getTime())).get(UtilOfDate.getDate(singleCheckUnitVo.getTime())) == null) return;

        // Only the day key is removed; emptied month, year and type maps stay in place.
        calendarCheckStarMap.get(planType.ordinal()).get(UtilOfDate.getYear(singleCheckUnitVo.getTime())).get(UtilOfDate.getMonth(singleCheckUnitVo.getTime())).remove(UtilOfDate.getDate(singleCheckUnitVo.getTime()));

        // Logs the value just removed, which now reads as null.
        Log.d(Const.TAG, "<remove> planType : " + planType + ", flag : " + calendarCheckStarMap.get(planType.ordinal()).get(UtilOfDate.getYear(singleCheckUnitVo.getTime())).get(UtilOfDate.getMonth(singleCheckUnitVo.getTime())).get(UtilOfDate.getDate(singleCheckUnitVo.getTime())));
    }

    /**
     * Wraps the unit in a new plan record with a fresh identifier, then overwrites the slot for
     * its type. A plan already in that slot is dropped without moving to the done list.
     */
    public void addNewPlan(SinglePlanUnitDataVo singlePlan) {
        List<SinglePlanUnitDataVo> planUnitDataList = new ArrayList<>();
        planUnitDataList.add(singlePlan);
        SinglePlanDataVo singlePlanDataVo = new SinglePlanDataVo(singlePlan.getPlanType(), getNewPlanIdentifier(), false, planUnitDataList);
        listOfInProgressPlanData.set(singlePlan.getPlanType().ordinal(), singlePlanDataVo);
    }

    /**
     * Expects a plan in progress in the new unit's slot. The week count between the current last
     * unit's begin time and the new begin time decides whether to edit in place or to append a new
     * unit.
     */
    public void modifyPlan(SinglePlanUnitDataVo newPlan) {
        SinglePlanDataVo planDataVo = listOfInProgressPlanData.get(newPlan.getPlanType().ordinal());

        int weekCount = UtilOfDate.getWeekCountBetween(planDataVo.getLastPlan().getBeginTime(), newPlan.getBeginTime());
        if(weekCount == 0) { // 수정 플랜의 시작 날짜가 같은 주차면 그냥 값들만 변경
            // The begin time is left as it was, so week indexes computed from it are unaffected.
            planDataVo.getLastPlan().setGoal(newPlan.getGoal());
            planDataVo.getLastPlan().setPlanName(newPlan.getPlanName());
        }
        else { // 수정 플랜의 시작 날짜가 다른 주차면 새로운 플랜 판을 만들어서 밑에 붙이고 이전 플랜 판에는 마감날짜만 넣어줌
            // Closing the previous unit at the new begin time lets getTotalPercent count its weeks
            // from begin to end. modifyVersion becomes the new unit's index in the list, for
            // example 1 when one unit existed; getWeeklyPercent reads a check's modifyVersion as
            // this same index.
            planDataVo.getLastPlan().setEndTime(newPlan.getBeginTime());
            newPlan.setModifyVersion(planDataVo.getListOfPlanUnitData().size());
            planDataVo.getListOfPlanUnitData().add(newPlan);
        }
    }

    /**
     * Requires a plan in the slot. The plan moves to the done list with its last unit ending now,
     * the slot becomes null, and the type's whole calendar branch is dropped. Its check records
     * stay in listOfCheck, so identifier-based percentages still count them.
     */
    public void donePlan(Enums.PlanType planType) {
        SinglePlanDataVo donePlanDataVo = listOfInProgressPlanData.get(planType.ordinal());
        donePlanDataVo.setDone(true);
        donePlanDataVo.getLastPlan().setEndTime(System.currentTimeMillis());
        listOfDonePlanData.add(donePlanDataVo);

        listOfInProgressPlanData.set(planType.ordinal(), null);
        calendarCheckStarMap.remove(planType.ordinal());
    }

    public float getTotalPercent(Enums.PlanType planType) {
        // Unweighted mean of each week's getPercent for the in-progress plan, from its first week
        // through the current one. The slot must hold a plan.
        List<WeeklyCheckPercentVo> weeklyPercents = getWeeklyPercent(listOfInProgressPlanData.get(planType.ordinal()));
        double res = 0;
        for(WeeklyCheckPercentVo vo : weeklyPercents) res += vo.getPercent();
        return (float)(res / weeklyPercents.size());
    }

    /**
     * Finds the done or in-progress plan that holds this identifier, since neither list is ordered
     * by identifier.
     */
    public float getTotalPercent(int planIdentifier) {
        SinglePlanDataVo planDataVo = null;
        // A match in the in-progress slots overrides one found among done plans, and within each
        // list a later match wins.
        for(SinglePlanDataVo vo : listOfDonePlanData) if(vo.getPlanIdentifier() == planIdentifier) planDataVo = vo;
        for(SinglePlanDataVo vo : listOfInProgressPlanData) if(vo != null && vo.getPlanIdentifier() == planIdentifier) planDataVo = vo;

        return getTotalPercent(planDataVo);
    }

    /**
     * Divides the planned total across units by the positive checks of this plan. For example, a
     * closed unit with goal 3 spanning 2 weeks plus an open unit with goal 4 begun 1 week ago
     * gives 3*2 + 4*(1+1) = 14, and 7 checks give 0.5.
     */
    public float getTotalPercent(SinglePlanDataVo planDataVo) {
        int goal = 0, check = 0;

        for(SinglePlanUnitDataVo unit : planDataVo.getListOfPlanUnitData()) {
            int taskAcount = unit.getGoal();

            // An end time of 0 marks the unit as still open. An open unit counts through the
            // current week, hence the +1, while a closed unit counts the weeks up to its end.
            if(unit.getEndTime() != 0) {
                int weekCount = UtilOfDate.getWeekCountBetween(unit.getBeginTime(), unit.getEndTime());
                goal += weekCount * taskAcount;
            }
            else {
                int weekCount = UtilOfDate.getWeekCountBetween(unit.getBeginTime(), System.currentTimeMillis()) + 1;
                goal += weekCount * taskAcount;
            }
        }

        for(SingleCheckUnitVo vo : listOfCheck) {
            // Checks from all units of the plan count; records with a check value of 0 or less are
            // ignored.
            if(vo.getCheck() > 0 && planDataVo.getPlanIdentifier() == vo.getPlanIdentifier()) check++;
        }

        return (float)check / goal;
    }

    /**
     * Builds one entry per week since the first unit's begin time, then fills in goals and counts
     * from this plan's positive checks. Every counted check must be dated from that begin time
     * through the current week, or its index falls outside the list.
     */
    public List<WeeklyCheckPercentVo> getWeeklyPercent(SinglePlanDataVo planDataVo) {
        SinglePlanUnitDataVo unit = planDataVo.getListOfPlanUnitData().get(0);
        long beginTime = unit.getBeginTime();

        // 해당 플랜이 시작한 주차부터 현재 날짜 주차까지의 주차만큼 element를 생성
        int planDuringWeekCount = UtilOfDate.getWeekCountBetween(beginTime, System.currentTimeMillis()) + 1;

        List<WeeklyCheckPercentVo> res = new ArrayList<>();
        for(int i = 0; i < planDuringWeekCount; i++) res.add(new WeeklyCheckPercentVo(0, i, 0, 0));

        for(SingleCheckUnitVo vo : listOfCheck) {
            if(vo.getCheck() > 0 && planDataVo.getPlanIdentifier() == vo.getPlanIdentifier()) {
                int idx = UtilOfDate.getWeekCountBetween(beginTime, vo.getTime());
                // A week's goal is set on its first check, from the unit at the check's
                // modifyVersion. Weeks with no check keep goal 0.
                if (res.get(idx).getGoal() == 0) {
                    SinglePlanUnitDataVo planUnitData = planDataVo.getListOfPlanUnitData().get(vo.getModifyVersion());
                    if(idx == 0) {
                        // The first week is prorated by the days left from the begin day. For
                        // example, a day of 3 gives rest 5 and rate 5/7, so a weekly goal of 4
                        // becomes (int)2.857 = 2.
                        int day = UtilOfDate.getDayOfWeek(beginTime);
                        int rest = 7 - day + 1;
                        float rate = (float) rest / 7;
                        int goal = ((int)(planUnitData.getGoal() * rate));
                        // Truncation can reach 0 for small goals, such as goal 1 with rest 5; the
                        // floor of 1 stops the first week's goal from being 0.
                        if(goal == 0) goal = 1;
                        res.get(idx).setGoal(goal);
                        Log.d(Const.TAG, "plan " + (planDataVo.getPlanType().ordinal() + 1) +
                                " first week. rest : " + rest + ", goal : " + goal + ", rate : " + rate);
                    }
                    else res.get(idx).setGoal(planUnitData.getGoal());
                }

                res.get(idx).plusCheck();

                if(idx == 0)
                    Log.d(Const.TAG, "plan " + (planDataVo.getPlanType().ordinal() + 1) + " first week. gaol " + res.get(idx).getGoal() + ", percent : " + res.get(idx).getPercent());
            }
        }

        return res;
    }

    /**
     * Matches any record of the slot's plan dated today, regardless of its check value. An empty
     * slot returns false.
     */
    public boolean isCheckedToday(Enums.PlanType planType) {
        SinglePlanDataVo planDataVo = listOfInProgressPlanData.get(planType.ordinal());

        if(planDataVo != null) {
            for(SingleCheckUnitVo vo : listOfCheck) {
                if(vo.getPlanIdentifier() == planDataVo.getPlanIdentifier() &&
                        UtilOfDate.isSameDate(vo.getTime(), System.currentTimeMillis())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads the slot's identifier for every record, so the slot must hold a plan whenever
     * listOfCheck is non-empty. Returns on the first record of that plan dated on the given day.
     */
    public boolean isChecked(long time, Enums.PlanType planType) {
        SinglePlanDataVo planDataVo = listOfInProgressPlanData.get(planType.ordinal());

        for(SingleCheckUnitVo vo : listOfCheck) {
            if(vo.getPlanIdentifier() == listOfInProgressPlanData.get(planType.ordinal()).getPlanIdentifier() &&
                    UtilOfDate.isSameDate(time, vo.getTime())) {

                Log.d(Const.TAG, "[isChecked()] planType : " + planType + ", planName : " + planDataVo.getLastPlan().getPlanName() +
                        "date : " + UtilOfDate.getMonth(vo.getTime()) + "/" + UtilOfDate.getDate(vo.getTime()));
                return true;
            }
        }

        return false;
    }

    /**
     * Looks only at in-progress slots, so it returns null when the identifier belongs to a done
     * plan or to no plan. It reads the shared instance, not this object.
     */
    public Enums.PlanType getPlanTypeFromCheckVo(SingleCheckUnitVo checkVo) {
        Enums.PlanType planType = null;

        for(SinglePlanDataVo vo : getInstance().getListOfInProgressPlanData()) {
            if(vo == null) continue;

            if(vo.getPlanIdentifier() == checkVo.getPlanIdentifier()) {
                planType = vo.getPlanType();
                break;
            }
        }

        return planType;
    }

    /**
     * The new identifier is one above the highest identifier of the existing plans. For example,
     * plans 0, 1 and 2 give 3, and a plan replaced in its slot never frees its identifier.
     */
    private int getNewPlanIdentifier() {
        // Starting at -1 gives 0 when no plans exist at all.
        int max = -1;
        for(SinglePlanDataVo vo : listOfInProgressPlanData) if(vo != null && vo.getPlanIdentifier() > max) max = vo.getPlanIdentifier();
        for(SinglePlanDataVo vo : listOfDonePlanData) if(vo.getPlanIdentifier() > max) max = vo.getPlanIdentifier();
        return max + 1;
    }

    public List<SinglePlanDataVo> getListOfInProgressPlanData() {
        // Returns the live list, so a caller that changes it changes this instance's state.
        return listOfInProgressPlanData;
    }

    public void setListOfInProgressPlanData(List<SinglePlanDataVo> listOfInProgressPlanData) {
        this.listOfInProgressPlanData = listOfInProgressPlanData;
    }

    public List<SinglePlanDataVo> getListOfDonePlanData() {
        return listOfDonePlanData;
    }

    public void setListOfDonePlanData(List<SinglePlanDataVo> listOfDonePlanData) {
        this.listOfDonePlanData = listOfDonePlanData;
    }

    public Map<Integer, Map<Integer, Map<Integer, Map<Integer, Boolean>>>> getCalendarCheckStarMap() { return calendarCheckStarMap; }

    public void setCalendarCheckStarMap(Map<Integer, Map<Integer, Map<Integer, Map<Integer, Boolean>>>> calendarCheckStarMap) {
        this.calendarCheckStarMap = calendarCheckStarMap;
    }

    public List<SingleCheckUnitVo> getListOfCheck() {
        return listOfCheck;
    }

    public void setListOfCheck(List<SingleCheckUnitVo> listOfCheck) {
        this.listOfCheck = listOfCheck;
    }
}
