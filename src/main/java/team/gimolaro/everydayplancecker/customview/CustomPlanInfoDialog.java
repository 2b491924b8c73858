/*
 * Shows a dimmed full-screen dialog with one in-progress plan's name, weekly goal and overall
 * achievement, plus a bar chart of its weekly check percentages, and lets the user edit or end
 * that plan. The plan is chosen by setPlanType, which must be called before the dialog is shown
 * because onCreate reads planType to index PlanData's in-progress list. onCreate fills the views
 * and wires the view/edit toggle, the goal stepper and the save and delete buttons, then builds
 * and shows the chart through initBarChart. Tapping a bar toggles a percent tooltip through
 * showBarTooltip and dismissBarTooltip, which use mBarTooltip to tell whether a tooltip is
 * showing.
 */
package team.gimolaro.everydayplancecker.customview;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.Bar;
import com.db.chart.model.BarSet;
import com.db.chart.view.BarChartView;
import com.db.chart.view.XController;
import com.db.chart.view.YController;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.quint.QuintEaseOut;

import java.util.List;
import java.util.Random;

import team.gimolaro.everydayplancecker.R;
import team.gimolaro.everydayplancecker.data.Enums;
import team.gimolaro.everydayplancecker.data.PlanData;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanUnitDataVo;
import team.gimolaro.everydayplancecker.data.vo.WeeklyCheckPercentVo;

public class CustomPlanInfoDialog extends Dialog {

	/**
	 * Set in every initBarChart call, from this dialog's own layout.
	 */
	private BarChartView mBarChart;
	/**
	 * Filled in initBarChart; bar entry indexes map straight to positions in this list, so
	 * tooltips read their percent from here.
	 */
	private List<WeeklyCheckPercentVo> chartDataList;
	/**
	 * Null means no tooltip is on screen; the bar click listener uses this to choose between
	 * showing and dismissing.
	 */
	private TextView mBarTooltip;

	/**
	 * Must be set through setPlanType before onCreate runs; its ordinal picks the plan from the
	 * in-progress list.
	 */
	private Enums.PlanType planType = null;
	private Context context = null;

	/**
	 * Starts as the stored goal and is overwritten with the stepper value when the edit is saved.
	 */
	private int selectGoal = -1;

	/**
	 * Holds the goal stepper value as text, kept in the range 1 to 7 by the up and down buttons.
	 */
	private TextView goal;

	public CustomPlanInfoDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh LayoutParams replaces the window attributes, dimming whatever lies behind the
		// translucent dialog to 0.8.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.plan_info_dialog);

		LinearLayout bg = (LinearLayout)findViewById(R.id.plan_info_dialog_bg);

		bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


		goal = (TextView)findViewById(R.id.plan_modify_goal);
		// Seeds the stepper with the plan's current goal; the buttons below parse this text back
		// to an int.
		goal.setText(PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()).getLastPlan().getGoal()+"");
		Button btnGoalUp = (Button)findViewById(R.id.plan_modify_goal_up);
		btnGoalUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int val = Integer.valueOf(goal.getText().toString());
				// Wraps around at the top: 7 becomes 8, which is reset to 1.
				if (++val >= 8) val = 1;
				goal.setText((val)+"");
			}
		});

		Button btnGoalDown = (Button)findViewById(R.id.plan_modify_goal_down);
		btnGoalDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int val = Integer.valueOf(goal.getText().toString());
				// Wraps around at the bottom: 1 becomes 0, which is reset to 7.
				if (--val <= 0) val = 7;
				goal.setText((val)+"");
			}
		});
		selectGoal = PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()).getLastPlan().getGoal();
		String planName = PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()).getLastPlan().getPlanName();
		// From here on, this local String goal shadows the TextView field in onCreate; the stepper
		// listeners above were declared earlier and still use the field.
		String goal = String.format(context.getString(context.getResources().getIdentifier("plan_check_goal_text", "string", context.getPackageName())) ,PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()).getLastPlan().getGoal());
		TextView planNameTv= (TextView)findViewById(R.id.info_dialog_plan_name);
		planNameTv.setText(planName);
		EditText planNameEt= (EditText)findViewById(R.id.info_dialog_plan_name_modify);
		planNameEt.setText(planName);
		TextView planGoalTv = (TextView)findViewById(R.id.info_dialog_plan_goal);
		planGoalTv.setText(goal);
		// The format string is looked up by name at runtime, and a percent sign is appended to the
		// formatted total.
		String achievement = (String.format(context.getString(context.getResources().getIdentifier("plan_check_achievement_text", "string", context.getPackageName())), PlanData.getInstance().getTotalPercent(planType)))+"%";
		TextView planAchievementTv = (TextView)findViewById(R.id.info_dialog_plan_achievement);
		planAchievementTv.setText(achievement);

		Button btnModify = (Button)findViewById(R.id.plan_modify_btn);
		btnModify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Enters edit mode by hiding the read-only views and showing the name editor, goal
				// stepper, delete and confirm buttons.
				findViewById(R.id.info_dialog_plan_name).setVisibility(View.INVISIBLE);
				findViewById(R.id.info_dialog_plan_goal).setVisibility(View.INVISIBLE);
				findViewById(R.id.info_dialog_plan_achievement).setVisibility(View.INVISIBLE);
				findViewById(R.id.plan_modify_btn).setVisibility(View.INVISIBLE);
				findViewById(R.id.info_dialog_plan_name_modify).setVisibility(View.VISIBLE);
				findViewById(R.id.info_dialog_plan_goal_modify).setVisibility(View.VISIBLE);
				findViewById(R.id.plan_delete_ok).setVisibility(View.VISIBLE);
				findViewById(R.id.plan_modify_ok).setVisibility(View.VISIBLE);

				TextView title = (TextView)findViewById(R.id.plan_info_dialog_tilte);
				title.setText(getContext().getResources().getString(R.string.plan_modify_dialog_text));
			}
		});

		Button btnOk = (Button)findViewById(R.id.plan_modify_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String planName = ((EditText)findViewById(R.id.info_dialog_plan_name_modify)).getText().toString();
				// An empty or blank name shows a toast and leaves the dialog in edit mode.
				if(planName==null || planName.trim().equals("")) {
					Toast.makeText(context, "Plan Name is empty.", Toast.LENGTH_SHORT).show();
				} else {
					// Restores the read-only views before closing, reversing the edit-mode toggle.
					findViewById(R.id.info_dialog_plan_name).setVisibility(View.VISIBLE);
					findViewById(R.id.info_dialog_plan_goal).setVisibility(View.VISIBLE);
					findViewById(R.id.plan_modify_btn).setVisibility(View.VISIBLE);
					findViewById(R.id.info_dialog_plan_achievement).setVisibility(View.VISIBLE);
					findViewById(R.id.info_dialog_plan_name_modify).setVisibility(View.INVISIBLE);
					findViewById(R.id.info_dialog_plan_goal_modify).setVisibility(View.INVISIBLE);
					findViewById(R.id.plan_delete_ok).setVisibility(View.INVISIBLE);
					findViewById(R.id.plan_modify_ok).setVisibility(View.INVISIBLE);

					selectGoal = Integer.valueOf(((TextView)findViewById(R.id.plan_modify_goal)).getText().toString());

					// The new plan data takes the edited name, the stepper goal, the current time
					// and this dialog's planType before it goes to modifyPlan.
					SinglePlanUnitDataVo plan = new SinglePlanUnitDataVo(planName, selectGoal, System.currentTimeMillis(), 0L, planType, 0);
					PlanData.getInstance().modifyPlan(plan);

					dismiss();
				}
			}
		});

		Button btnDelete = (Button)findViewById(R.id.plan_delete_ok);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ends the plan of this dialog's type in PlanData and closes without asking for
				// confirmation.
				PlanData.getInstance().donePlan(planType);
				dismiss();
			}
		});

		initBarChart();
		mBarChart.show();
	}

	public void setPlanType(Enums.PlanType type) {
		this.planType = type;
	}



	private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();
	private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(1.5f);

	private void initBarChart() {

		// Tooltip listener
		OnEntryClickListener barEntryListener = new OnEntryClickListener() {
			@Override
			public void onClick(int setIndex, int entryIndex, Rect rect) {
				// A second tap, on any bar, goes to dismissBarTooltip with the new entry, which
				// reopens the tooltip there once the old one is gone.
				if (mBarTooltip == null)
					showBarTooltip(entryIndex, rect);
				else
					dismissBarTooltip(entryIndex, rect);
			}
		};

		// Dismiss tooltip listener
		View.OnClickListener barClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing -1 tells dismissBarTooltip not to reopen a tooltip afterwards.
				if (mBarTooltip != null)
					dismissBarTooltip(-1, null);
			}
		};

		mBarChart= (BarChartView) findViewById(R.id.plan_chart);
		mBarChart.setOnEntryClickListener(barEntryListener);
		mBarChart.setOnClickListener(barClickListener);
		mBarChart.reset();

		chartDataList = PlanData.getInstance().getWeeklyPercent(PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()));


		for (int i = 0; i < 1; i++) {
			BarSet barSet = new BarSet();

			for(WeeklyCheckPercentVo percentData : chartDataList) {
				// Labels count from one, so a weekly index of 0 gives "W1".
				Bar bar = new Bar("W"+(percentData.getWeekly()+1), percentData.getPercent());
				barSet.addBar(bar);
			}
			barSet.setColor(Color.parseColor("#8D9BCC"));

			mBarChart.addData(barSet);

			// Chart width grows with the number of weekly bars (50dp each)
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBarChart.getLayoutParams();
			Resources r = context.getResources();
			// For example, 4 weekly bars give 200dp, converted to pixels with the display density.
			float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50*(barSet.getEntries().size()), r.getDisplayMetrics());
			layoutParams.width = (int)pixel;
			mBarChart.setLayoutParams(layoutParams);
		}
		// Caps the value axis at 100 to match the percent values of the bars.
		mBarChart.setMaxAxisValue(100, 1);
		mBarChart.setBarSpacing(10);
		mBarChart.setSetSpacing(2.f);
		mBarChart.setBarBackground(false);
		mBarChart.setBarBackgroundColor(Color.parseColor("#00FFFFFF"));
		mBarChart.setRoundCorners(15.f);

		// order starts as 0..n-1 and, once shuffled, sets the random order in which bars animate
		// in with half overlap.
		int[] order = new int[chartDataList.size()];
		for (int i = 0; i < chartDataList.size(); i++) {
			order[i] = i;
		}
		shuffleArray(order);
		Animation animation = new Animation()
				.setEasing(new QuintEaseOut())
				.setOverlap(.5f, order)
				.setAlpha(3);

		mBarChart.setBorderSpacing(5)
				.setYLabels(YController.LabelPosition.NONE)
				.setYAxis(false)
				.setXLabels(XController.LabelPosition.OUTSIDE)
				.setXAxis(false)
				.animate(animation);
	}

	/**
	 * Fisher-Yates shuffle in place: from the end, each slot is swapped with a random slot at or
	 * before it. For length 3, slot 2 swaps with one of 0..2, then slot 1 with one of 0..1.
	 */
	private static void shuffleArray(int[] array) {
		int index;
		Random random = new Random();
		for (int i = array.length - 1; i > 0; i--) {
			index = random.nextInt(i + 1);
			int temp = array[index];
			array[index] = array[i];
			array[i] = temp;
		}
	}


	@SuppressLint("NewApi")
	private void showBarTooltip(final int index, final Rect rect) {
		mBarTooltip= (TextView) getLayoutInflater().inflate(R.layout.tooltip, null);
		// Shows the entry's percent to one decimal, for example 62.5 as "62.5%".
		mBarTooltip.setText(String.format("%.1f", chartDataList.get(index).getPercent())+"%");
		// The tooltip is sized to the tapped bar's rect and placed at its top-left corner by
		// margins.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		layoutParams.leftMargin = rect.left;
		layoutParams.topMargin = rect.top;
		mBarTooltip.setLayoutParams(layoutParams);

		// On API 12 and up the tooltip grows in from zero height and full transparency over 200ms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			mBarTooltip.setAlpha(0);
			mBarTooltip.setScaleY(0);
			mBarTooltip.animate().setDuration(200).alpha(1).scaleY(1).setInterpolator(enterInterpolator);
		}

		mBarChart.showTooltip(mBarTooltip);
	}

	@SuppressLint("NewApi")
	private void dismissBarTooltip(final int index, final Rect rect) {
		// On API 16 and up the tooltip shrinks out over 100ms and is only removed and cleared in
		// the end action, so a follow-up tooltip opens after the animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mBarTooltip.animate().setDuration(100).scaleY(0).alpha(0).setInterpolator(exitInterpolator).withEndAction(new Runnable() {
				@Override
				public void run() {
					mBarChart.removeView(mBarTooltip);
					mBarTooltip = null;

					// Show tooltip
					if (index != -1)
						showBarTooltip(index, rect);
					}
			});
		} else {
			// Older versions remove the tooltip at once, then reopen one for the tapped entry
			// unless index is -1.
			mBarChart.dismissTooltip(mBarTooltip);
			mBarTooltip = null;

			if (index != -1)
				showBarTooltip(index, rect);
			}
		}

}
