/*
 * Shows today's date and one button per plan type, together with that type's info button, weekly
 * percentage, today's check mark, gauge, goal and start date, and lets the user create, check or
 * inspect plans. onCreateView finds each type's views by resource names built from the type's
 * ordinal plus one and stores them in static maps. onResume caches the activity and resources in
 * static fields and then calls setPlanBtn, which redraws every slot from PlanData. A short click
 * goes to PlanClick, which opens the new-plan dialog for an empty slot or toggles today's check. A
 * long click or an info-button click goes to PlanInfoClick, which opens the plan info dialog, and
 * both listeners call setPlanBtn again after acting or when their dialog is dismissed.
 */
package team.gimolaro.everydayplancecker.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import team.gimolaro.everydayplancecker.R;
import team.gimolaro.everydayplancecker.customview.CustomNewPlanDialog;
import team.gimolaro.everydayplancecker.customview.CustomPlanInfoDialog;
import team.gimolaro.everydayplancecker.data.Const;
import team.gimolaro.everydayplancecker.data.CustomApplication;
import team.gimolaro.everydayplancecker.data.Enums;
import team.gimolaro.everydayplancecker.data.PlanData;
import team.gimolaro.everydayplancecker.data.vo.SingleCheckUnitVo;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanDataVo;
import team.gimolaro.everydayplancecker.data.vo.WeeklyCheckPercentVo;
import team.gimolaro.everydayplancecker.utils.UtilOfDate;

/**
 * 유저의 플랜이 뜨는 프래그먼트
 * 플랜 종류마다 버튼이 하나씩 들어가 있다.
 */

public class PlanCheckFragment extends Fragment {

    /**
     * Static view maps keyed by plan type, filled in onCreateView and read in setPlanBtn; each new
     * view creation overwrites the entries for every type.
     */
    private static Map<Enums.PlanType, Button> planBtn = new HashMap<Enums.PlanType, Button>();
    private static Map<Enums.PlanType, Button> planInfoBtn = new HashMap<Enums.PlanType, Button>();
    private static Map<Enums.PlanType, TextView> planPercent = new HashMap<Enums.PlanType, TextView>();
    private static Map<Enums.PlanType, ImageView> planChecked = new HashMap<Enums.PlanType, ImageView>();
    private static Map<Enums.PlanType, View> planGaugeBg = new HashMap<Enums.PlanType, View>();
    private static Map<Enums.PlanType, View> planGauge = new HashMap<Enums.PlanType, View>();
    private static Map<Enums.PlanType, TextView> planGoal = new HashMap<Enums.PlanType, TextView>();
    private static Map<Enums.PlanType, TextView> planStart = new HashMap<Enums.PlanType, TextView>();

    /**
     * Android recreates fragments through a public no-argument constructor, so state comes from
     * static fields and PlanData rather than constructor arguments.
     */
    public PlanCheckFragment() {
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.plancheck_fragment, container, false);

        TextView date = (TextView) rootView.findViewById(R.id.plan_check_date);

        // The date pattern comes from a string resource and is formatted in the device's default
        // locale.
        SimpleDateFormat dateForm = new SimpleDateFormat(getString(R.string.plan_check_date_format), Locale.getDefault());
        Date dt = new Date();
        String dateString = dateForm.format(dt);

        date.setText(dateString);

        // PlanClick keeps its context in a static field, so it must be set before any plan button
        // can be clicked.
        PlanClick.setContext(getActivity());

        for (Enums.PlanType planType : Enums.PlanType.values()) {
            // Ids are resolved by name, so for the first type (ordinal 0) the layout must define
            // plan_1, plan_1_info, plan_1_percent, plan_1_check, plan_1_gauge, plan_1_gauge_bg,
            // plan_1_goal and plan_1_start, and likewise for every other type.
            planBtn.put(planType, (Button) rootView.findViewById(getResources().getIdentifier("plan_" + (planType.ordinal() + 1), "id", getActivity().getPackageName())));
            planInfoBtn.put(planType, (Button) rootView.findViewById(getResources().getIdentifier("plan_" + (planType.ordinal() + 1) + "_info", "id", getActivity().getPackageName())));
            planPercent.put(planType, (TextView) rootView.findViewById(getResources().getIdentifier("plan_" + (planType.ordinal() + 1) + "_percent", "id", getActivity().getPackageName())));
            planChecked.put(planType, (ImageView) rootView.findViewById(getResources().getIdentifier("plan_" + (planType.ordinal() + 1) + "_check", "id", getActivity().getPackageName())));
            planGauge.put(planType, rootView.findViewById(getResources().getIdentifier("plan_" + (planType.ordinal() + 1) + "_gauge", "id", getActivity().getPackageName())));
            planGaugeBg.put(planType, rootView.findViewById(getResources().getIdentifier("plan_" + (planType.ordinal() + 1) + "_gauge_bg", "id", getActivity().getPackageName())));
            planGoal.put(planType, (TextView) rootView.findViewById(getResources().getIdentifier("plan_" + (planType.ordinal() + 1) + "_goal", "id", getActivity().getPackageName())));
            planStart.put(planType, (TextView) rootView.findViewById(getResources().getIdentifier("plan_" + (planType.ordinal() + 1) + "_start", "id", getActivity().getPackageName())));

            // A short click creates a plan or toggles today's check; a long click opens the info
            // dialog through PlanInfoClick.
            planBtn.get(planType).setOnClickListener(new PlanClick(planType, this));
            planBtn.get(planType).setOnLongClickListener(new PlanInfoClick(planType, getActivity(), this));
        }

        // Sends a screen-view hit each time the view is created, with advertising id collection
        // turned on.
        Tracker t = ((CustomApplication) getActivity().getApplication()).getTracker(
                CustomApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("PlanCheckFragment");
        t.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }

    @Override
    public void onStart() {
        // Ties the analytics activity reporting to this fragment's start and stop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

        super.onStart();
    }

    @Override
    public void onStop() {
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());

        super.onStop();
    }

    /**
     * Static state read by setPlanBtn; activity and resources are set in onResume, so setPlanBtn
     * needs onResume to have run at least once first.
     */
    private static Activity activity;
    private static Resources resources;
    /**
     * Holds the most recently shown dialog of each kind, shared by both nested listener classes.
     */
    private static CustomNewPlanDialog newPlanDialog;
    private static CustomPlanInfoDialog planInfoDialog;

    @Override
    public void onResume() {
        // The cached activity is replaced only when one is attached, so the last non-null activity
        // is kept.
        if (getActivity() != null) {
            activity = getActivity();
        }
        // Resources are cached only once, on the first resume.
        if (resources == null) {
            resources = getResources();
        }
        // Must run after the caching above because setPlanBtn resolves every drawable and string
        // through activity and resources.
        setPlanBtn();

        super.onResume();
    }

    /**
     * -1 marks that no gauge height has been captured yet.
     */
    private static int originalGaugeHeight = -1;

    /**
     * 플랜 버튼들을 설정해주는 메소드 각 플랜버튼은 다른 모양을 가지므로 알맞게 설정해줌
     */
    public void setPlanBtn() {

        // Each type is handled on its own, so the undefined HashMap iteration order does not
        // change the result.
        for (Map.Entry<Enums.PlanType, Button> entry : planBtn.entrySet()) {
            Enums.PlanType planType = entry.getKey();
            Button tmpPlanBtn = entry.getValue();
            Button tmpPlanInfoBtn = planInfoBtn.get(planType);
            ImageView tmpPlanCheck = planChecked.get(planType);
            TextView tmpPlanPercent = planPercent.get(planType);
            View tmpPlanGauge = planGauge.get(planType);
            View tmpPlanGaugeBg = planGaugeBg.get(planType);
            TextView tmpPlanGoal = planGoal.get(planType);
            TextView tmpPlanStart = planStart.get(planType);

            // The in-progress list is indexed by plan type ordinal, and a null entry means that
            // slot has no plan.
            if (PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()) == null) {//플랜 버튼이 비어있을때
                // Blank state uses the "_blank_btn" drawable, a bold label and the "_back" color
                // code; Color.parseColor expects a code such as "#RRGGBB" and throws on anything
                // else.
                tmpPlanBtn.setBackgroundResource(resources.getIdentifier("shape_checker_plan_" + (planType.ordinal() + 1) + "_blank_btn", "drawable", activity.getPackageName()));
                tmpPlanBtn.setTextColor(Color.parseColor(activity.getString(resources.getIdentifier("color_code_plan_" + (planType.ordinal() + 1) + "_back", "string", activity.getPackageName()))));
                tmpPlanBtn.setTypeface(null, Typeface.BOLD);
                tmpPlanBtn.setText(resources.getIdentifier("str_plan_" + (planType.ordinal() + 1) + "_blank", "string", activity.getPackageName()));
                // In the blank state every companion view is hidden, and INVISIBLE rather than
                // GONE keeps the layout unchanged.
                tmpPlanInfoBtn.setVisibility(View.INVISIBLE);
                tmpPlanPercent.setVisibility(View.INVISIBLE);
                tmpPlanCheck.setVisibility(View.INVISIBLE);
                tmpPlanGaugeBg.setVisibility(View.INVISIBLE);
                tmpPlanGauge.setVisibility(View.INVISIBLE);
                tmpPlanGoal.setVisibility(View.INVISIBLE);
                tmpPlanStart.setVisibility(View.INVISIBLE);
            } else {//플랜 버튼이 차있을때
                tmpPlanBtn.setBackgroundResource(resources.getIdentifier("shape_checker_plan_" + (planType.ordinal() + 1) + "_btn", "drawable", activity.getPackageName()));
                tmpPlanBtn.setTextColor(Color.parseColor(activity.getString(resources.getIdentifier("color_code_plan_" + (planType.ordinal() + 1) + "_front", "string", activity.getPackageName()))));
                tmpPlanBtn.setTypeface(null, Typeface.NORMAL);
                // The label is the name of the plan's last entry, the one getLastPlan returns.
                tmpPlanBtn.setText(PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()).getLastPlan().getPlanName());
                tmpPlanInfoBtn.setVisibility(View.VISIBLE);
                // A new info listener is attached on every refresh while the slot is filled, so
                // the info button only opens a dialog for an existing plan.
                tmpPlanInfoBtn.setOnClickListener(new PlanInfoClick(planType, activity, this));
                tmpPlanPercent.setVisibility(View.VISIBLE);

                List<WeeklyCheckPercentVo> list = PlanData.getInstance().getWeeklyPercent(PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()));
                // Reading index size() - 1 needs at least one weekly entry in the list.
                float percent = list.get(list.size() - 1).getPercent();   // 가장 최근 일주일 퍼센트

                // One decimal place in the default locale, e.g. 66.666 becomes "66.7%".
                tmpPlanPercent.setText(String.format("%.1f", percent) + "%");
                tmpPlanCheck.setVisibility(View.VISIBLE);

                // The check icon is the "_checked" or "_not_checked" drawable depending on whether
                // today is already checked.
                if (PlanData.getInstance().isCheckedToday(planType)) {
                    tmpPlanCheck.setImageResource(resources.getIdentifier("plan_" + (planType.ordinal() + 1) + "_checked", "drawable", activity.getPackageName()));
                } else {
                    tmpPlanCheck.setImageResource(resources.getIdentifier("plan_" + (planType.ordinal() + 1) + "_not_checked", "drawable", activity.getPackageName()));
                }

                tmpPlanGaugeBg.setVisibility(View.VISIBLE);
                tmpPlanGauge.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams param = tmpPlanGauge.getLayoutParams();
                // The base height is captured once from the first filled gauge and is shared by
                // every type, so all gauges are assumed to start at the same height.
                if (originalGaugeHeight == -1) originalGaugeHeight = param.height;
                // Height is proportional to the remaining share, e.g. base 200 and 75 percent give
                // (int)(200 * 25 / 100f) = 50.
                param.height = (int) (originalGaugeHeight * (100 - percent) / 100f);
                tmpPlanGauge.setLayoutParams(param);

                tmpPlanGoal.setVisibility(View.VISIBLE);
                // The goal of the last plan entry is inserted into the plan_check_goal_text format
                // string.
                tmpPlanGoal.setText(String.format(activity.getString(resources.getIdentifier("plan_check_goal_text", "string", activity.getPackageName())), PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()).getLastPlan().getGoal()));

                tmpPlanStart.setVisibility(View.VISIBLE);
                // The start date is the begin time of the plan's first unit, shown as year, month
                // and date followed by "~".
                long time = PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()).getListOfPlanUnitData().get(0).getBeginTime();
                tmpPlanStart.setText(UtilOfDate.getYear(time) + ". " + UtilOfDate.getMonth(time) + ". " + UtilOfDate.getDate(time) + "~");
            }
        }

        // Makes the host activity rebuild its options menu after the plan state has been redrawn.
        activity.invalidateOptionsMenu();

    }

    // 플랜이 있으면 오늘 체크를 토글하고, 없으면 새 플랜 다이얼로그를 띄운다
    static class PlanClick implements View.OnClickListener {
        /**
         * Static, so every PlanClick shares the context given through setContext.
         */
        private static Context context;
        private Enums.PlanType planType;

        /**
         * The fragment to redraw after a click or a dialog dismissal.
         */
        PlanCheckFragment fr;

        public PlanClick(Enums.PlanType planType, PlanCheckFragment fr) {
            this.planType = planType;
            this.fr = fr;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onClick(View v) {
            // Delegates to the private onClick, which needs no view.
            onClick();
        }

        private void onClick() {
            Log.d(Const.TAG, planType.name());

            // An empty list or a null slot both mean there is no plan, so the new-plan dialog
            // opens instead of a check.
            if (PlanData.getInstance().getListOfInProgressPlanData().size() == 0 || PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()) == null) {
                newPlanDialog = new CustomNewPlanDialog(context);
                newPlanDialog.setPlanType(planType);
                newPlanDialog.show();
                // Redrawing on dismissal makes a newly created plan appear in its slot.
                newPlanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fr.setPlanBtn();
                    }
                });
            } else {
                SinglePlanDataVo vo = PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal());
                long time = System.currentTimeMillis();
                // The current time is passed through UtilOfDate.getSaveTime before it is stored in
                // the check unit.
                time = UtilOfDate.getSaveTime(time);

                // Toggles today's check: cancels it if already checked, otherwise adds one, both
                // tied to the plan's identifier and the modify version of its last entry.
                if (PlanData.getInstance().isCheckedToday(planType)) {
                    PlanData.getInstance().cancelCheck(planType, new SingleCheckUnitVo(1, time, vo.getPlanIdentifier(), vo.getLastPlan().getModifyVersion()));
                } else {
                    PlanData.getInstance().addCheck(planType, new SingleCheckUnitVo(1, time, vo.getPlanIdentifier(), vo.getLastPlan().getModifyVersion()));
                }
            }
            // Runs at once in both branches; in the dialog branch that is before the dialog
            // closes, so the dismiss listener redraws a second time.
            fr.setPlanBtn();
        }

        public static void setContext(Context context) {
            PlanClick.context = context;
        }
    }

    /**
     * Serves both as the info button's click listener and as the plan button's long-click
     * listener.
     */
    static class PlanInfoClick implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Static context shared by every instance; each constructor call overwrites it, so the
         * most recently constructed instance decides it.
         */
        private static Context context;
        private Enums.PlanType planType;

        PlanCheckFragment fr;

        public PlanInfoClick(Enums.PlanType planType, Context context, PlanCheckFragment fr) {
            this.planType = planType;
            PlanInfoClick.context = context;
            this.fr = fr;
        }

        @Override
        public void onClick(View v) {
            // No plan check is done here because this listener is set on the info button only
            // while the slot has a plan.
            Log.d(Const.TAG, planType.name());
            planInfoDialog = new CustomPlanInfoDialog(context);
            planInfoDialog.setPlanType(planType);
            planInfoDialog.show();
            planInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    fr.setPlanBtn();
                }
            });
        }

        @Override
        public boolean onLongClick(View view) {
            Log.d(Const.TAG, planType.name());
            // The long click opens the info dialog only when the slot has a plan, using the same
            // empty-or-null test as PlanClick.
            if (PlanData.getInstance().getListOfInProgressPlanData().size() != 0 && PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()) != null) {
                planInfoDialog = new CustomPlanInfoDialog(context);
                planInfoDialog.setPlanType(planType);
                planInfoDialog.show();
                planInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fr.setPlanBtn();
                    }
                });
                return true;
            } else {
                // Returns true even without a dialog, so the long press is consumed and no short
                // click follows it.
                return true;
            }
        }
    }
}
