/*
 * For one picked day, shows each slot's in-progress plan as a button that toggles that day's check
 * through PlanData and then redraws the button's check image. The constructor cuts the picked date
 * down to the start of its day. That one time is used for the title, the filter, the lookups and
 * the stored checks, so checks made here match by day. Button ids and drawable names are found by
 * name from the slot's ordinal plus one.
 */
package team.gimolaro.everydayplancecker.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import team.gimolaro.everydayplancecker.R;
import team.gimolaro.everydayplancecker.data.Enums;
import team.gimolaro.everydayplancecker.data.PlanData;
import team.gimolaro.everydayplancecker.data.vo.SingleCheckUnitVo;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanDataVo;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanUnitDataVo;
import team.gimolaro.everydayplancecker.utils.UtilOfDate;

/**
 * Make-up check: one button per plan that had begun by the picked date toggles its check on that
 * day.
 */
public class CustomPlanCheckDialog extends Dialog {

	private Context context = null;
	private long time;

	public CustomPlanCheckDialog(Context context, Date date) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		// Midnight of the picked day in the default time zone; for example, 15:30 on some day
		// becomes 00:00 of that day.
		this.time = UtilOfDate.getSaveTime(date.getTime());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.plan_check_dialog);

		findViewById(R.id.plan_check_dialog_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		((TextView)findViewById(R.id.plan_check_dialog_date)).setText(UtilOfDate.getYear(time) + ". " + UtilOfDate.getMonth(time) + ". " + UtilOfDate.getDate(time));

		for(Enums.PlanType planType : Enums.PlanType.values()) {
			// The ordinal plus one gives the id name, so the first plan type uses
			// check_dialog_plan_1.
			Button btn = (Button)findViewById(context.getResources().getIdentifier("check_dialog_plan_" + (planType.ordinal() + 1), "id", context.getPackageName()));
			// The in-progress list is indexed by the type's ordinal and holds null for an empty
			// slot, which the check below hides.
			SinglePlanDataVo plan = PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal());
			// Only plans in progress that had begun on or before the picked day are listed.
			if(plan == null || UtilOfDate.getSaveTime(plan.getListOfPlanUnitData().get(0).getBeginTime()) > time) {
				btn.setVisibility(View.GONE);
				continue;
			}
			btn.setText(plan.getLastPlan().getPlanName());
			btn.setOnClickListener(new CheckClick(planType));
			setCheckImg(btn, planType);
		}
	}

	private void setCheckImg(Button btn, Enums.PlanType planType) {
		// The drawable name is built the same way, giving for example plan_1_checked or
		// plan_1_not_checked, depending on whether PlanData holds a check for this day and slot.
		String name = "plan_" + (planType.ordinal() + 1) + (PlanData.getInstance().isChecked(time, planType) ? "_checked" : "_not_checked");
		btn.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getIdentifier(name, "drawable", context.getPackageName()), 0, 0, 0);
	}

	/**
	 * Keeps only the slot, so each tap looks up the slot's current plan and check state at that
	 * moment.
	 */
	private class CheckClick implements View.OnClickListener {
		private Enums.PlanType planType;

		public CheckClick(Enums.PlanType planType) {
			this.planType = planType;
		}

		@Override
		public void onClick(View view) {
			SinglePlanDataVo plan = PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal());
			if(PlanData.getInstance().isChecked(time, planType)) {
				// Builds a check value with this day and the plan's identifier for PlanData to
				// cancel; the other two fields are zero here.
				PlanData.getInstance().cancelCheck(planType, new SingleCheckUnitVo(0, time, plan.getPlanIdentifier(), 0));
			} else {
				// The unit in force that day is the last one that had begun on or before it.
				SinglePlanUnitDataVo unit = plan.getListOfPlanUnitData().get(0);
				for(SinglePlanUnitDataVo tmp : plan.getListOfPlanUnitData()) {
					if(UtilOfDate.getSaveTime(tmp.getBeginTime()) <= time) unit = tmp;
				}
				// The check records the modify version of the unit found above. With units begun
				// 21 days ago and today, a day 14 days back gets version 0 and today gets version
				// 1.
				PlanData.getInstance().addCheck(planType, new SingleCheckUnitVo(1, time, plan.getPlanIdentifier(), unit.getModifyVersion()));
			}
			// Redraws from PlanData instead of flipping the image, so the button shows what was
			// actually stored.
			setCheckImg((Button)view, planType);
		}
	}
}
