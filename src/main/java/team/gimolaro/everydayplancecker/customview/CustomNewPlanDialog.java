/*
 * Collects a new plan's name and weekly goal in a full-screen translucent dialog, then hands a new
 * plan unit to the shared PlanData and closes. The slot comes from setPlanType, which must be
 * called before the user confirms, because that value goes into the new unit as it stands. Tapping
 * the dimmed background closes the dialog without saving.
 */
package team.gimolaro.everydayplancecker.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import team.gimolaro.everydayplancecker.R;
import team.gimolaro.everydayplancecker.data.Enums;
import team.gimolaro.everydayplancecker.data.PlanData;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanUnitDataVo;

/**
 * Asks for a new plan's name and weekly goal and adds the plan to its slot.
 */
public class CustomNewPlanDialog extends Dialog {

	/**
	 * Null until setPlanType is called, and passed as it stands into the unit that OK creates.
	 */
	private Enums.PlanType planType = null;
	private Context context = null;

	/**
	 * Holds the goal as text; both the step buttons and OK parse it back to an int.
	 */
	private TextView goal;

	public CustomNewPlanDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.new_plan_dialog);

		findViewById(R.id.new_plan_dialog_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		goal = (TextView)findViewById(R.id.new_plan_goal);
		View.OnClickListener goalStep = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the shown goal as a number; the up button adds one, and any other button
				// given this listener subtracts one.
				int val = Integer.valueOf(goal.getText().toString()) + (v.getId() == R.id.new_plan_goal_up ? 1 : -1);
				// Goal cycles within 1..7: up from 7 gives 1, down from 1 gives 7.
				goal.setText(((val + 6) % 7 + 1) + "");
			}
		};
		findViewById(R.id.new_plan_goal_up).setOnClickListener(goalStep);
		findViewById(R.id.new_plan_goal_down).setOnClickListener(goalStep);

		findViewById(R.id.new_plan_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String planName = ((EditText)findViewById(R.id.new_plan_name)).getText().toString();
				// A name made only of spaces counts as empty, so a toast is shown and the dialog
				// stays open with nothing added.
				if(planName.trim().equals("")) {
					Toast.makeText(context, "Plan Name is empty.", Toast.LENGTH_SHORT).show();
				} else {
					int selectGoal = Integer.valueOf(goal.getText().toString());
					// The begin time is the current moment, and the remaining numeric fields of
					// the new unit start at zero.
					PlanData.getInstance().addNewPlan(new SinglePlanUnitDataVo(planName, selectGoal, System.currentTimeMillis(), 0L, planType, 0));
					dismiss();
				}
			}
		});
	}

	public void setPlanType(Enums.PlanType type) {
		this.planType = type;
	}
}
