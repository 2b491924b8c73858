/*
 * Shows a month calendar that scrolls from one year before to one year after creation and grows by
 * a year whenever the user stops scrolling at either end. It also shows one toggle button per plan
 * type, which decides, through the static CalendarCellView.selectedPlans array the cells read,
 * whose check stars are drawn. onResume caches the activity and resources in static fields, then
 * initCalendar builds the calendar, buttons and listeners, and initBtn, which needs both, sets
 * button text, visibility and backgrounds. Tapping today, or a past date on or after some
 * in-progress plan's start, opens CustomPlanCheckDialog, and closing it rebuilds the calendar and
 * the plan screen's buttons.
 */
package team.gimolaro.everydayplancecker.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarPickerView.SelectionMode;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import team.gimolaro.everydayplancecker.R;
import team.gimolaro.everydayplancecker.customview.CustomPlanCheckDialog;
import team.gimolaro.everydayplancecker.data.Const;
import team.gimolaro.everydayplancecker.data.CustomApplication;
import team.gimolaro.everydayplancecker.data.Enums.PlanType;
import team.gimolaro.everydayplancecker.data.PlanData;
import team.gimolaro.everydayplancecker.data.vo.SingleCheckUnitVo;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanDataVo;
import team.gimolaro.everydayplancecker.data.vo.SinglePlanUnitDataVo;
import team.gimolaro.everydayplancecker.utils.UtilOfDate;

/**
 * 行事曆Fragment
 *
 */
public class CalendarFragment extends Fragment {
	private CalendarPickerView calendar;
	/**
	 * Static, so every instance and the listeners share the last activity, view and resources
	 * seen; onResume refills them.
	 */
	private static Activity activity;
	private static View view;
	private static Resources resources;
	/**
	 * Static, so it stays false for the rest of the process once initBtn has preselected a plan.
	 */
	private static boolean isFirst = true;
	/**
	 * Set by onScroll when the last or first month row is visible, and read when scrolling stops.
	 */
	private boolean lastItemVisibleFlag = false;
	private boolean firstItemVisibleFlag = false;
	/**
	 * Both start at the moment the fragment is created; initCalendar moves them a year apart once,
	 * and the scroll listener widens them further.
	 */
	private final Calendar nextYear = Calendar.getInstance();
	private final Calendar lastYear = Calendar.getInstance();
	private boolean isInitCalendar = false;
	/**
	 * Static map from plan type to its toggle button, refilled on each initCalendar.
	 */
	private static Map<PlanType, Button> planBtn = new HashMap<PlanType, Button>();
	/**
	 * Stays null when the no-argument constructor is used, as when the system recreates this
	 * fragment; the plan screen then redraws its buttons itself when it resumes.
	 */
	private PlanCheckFragment planCheckFragment;

	/**
	 * 無參數建構子
	 */
	public CalendarFragment() {}
	
	/**
	 * 含參數建構子
	 * @param planCheckFragment
	 */
	public CalendarFragment(PlanCheckFragment planCheckFragment) {
		this.planCheckFragment = planCheckFragment;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
 		// Kept in the static view field, which initCalendar searches for the calendar and the
 		// buttons.
 		view = inflater.inflate(R.layout.calendar_fragment, container, false);

 		//GA
        //============================================================================================================================
        Tracker t = ((CustomApplication) this.getActivity().getApplication()).getTracker(CustomApplication.TrackerName.APP_TRACKER);
		// Sends a screen view hit named CalendarFragment each time the view is created, with
		// advertising ID collection on.
		t.enableAdvertisingIdCollection(true);
        t.setScreenName("CalendarFragment");
        t.send(new HitBuilders.AppViewBuilder().build());
		//============================================================================================================================

 		return view;
	}
	
	/**
	 * Reports the host activity's start to Google Analytics; onStop reports its stop.
	 */
	@Override
	public void onStart() {
		//GA
		//============================================================================================================================
		GoogleAnalytics.getInstance(this.getActivity()).reportActivityStart(this.getActivity());
		//============================================================================================================================

		super.onStart();
	}

	@Override
	public void onStop() {
		//GA
		//============================================================================================================================
		GoogleAnalytics.getInstance(this.getActivity()).reportActivityStop(this.getActivity());
		//============================================================================================================================

		super.onStop();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		// Falls back to the fragment's own root view if the static one is null.
		if(view == null && getView() != null) {
			view = getView();
		}
		
		if(getActivity() != null) {
			activity = getActivity();
		}
		
		// Cached once per process, so the first fragment's resources serve all later ones.
		if(resources == null) {
			resources = getResources();
		}
				
		// Without an activity, the calendar and buttons are left untouched; initCalendar must come
		// first because initBtn uses the calendar it finds.
		if(activity != null) {
			initCalendar();
			initBtn();
		}
		super.onResume();			
	}
	
	/**
	 * 初始化行事曆
	 */
	private void initCalendar() {
		// Hands the current star data to the static field the calendar cells read while drawing,
		// so each rebuild shows the latest checks.
		CalendarCellView.calendarCheckStarMap = PlanData.getInstance().getCalendarCheckStarMap();

		calendar = (CalendarPickerView)view.findViewById(R.id.calendar_view);
		//初始化起始月份
		if(!isInitCalendar) {
			nextYear.add(Calendar.YEAR, 1);
			lastYear.add(Calendar.YEAR, -1);
		}			

		// Builds the month list for the range with single-date selection and today selected.
		calendar.init(lastYear.getTime(), nextYear.getTime())
		.inMode(SelectionMode.SINGLE)
		.withSelectedDate(new Date());
		isInitCalendar = true;
		Log.d(Const.TAG, "onCreateView");

		//設定選擇計畫按鈕
		for(PlanType planType:PlanType.values()) {
			// Finds each button by name from the type's position: ordinal 0 gives
			// select_btn_plan_1 and ordinal 2 gives select_btn_plan_3, so the layout needs one
			// such id per plan type.
			planBtn.put(planType, (Button)view.findViewById(resources.getIdentifier("select_btn_plan_" + (planType.ordinal() + 1), "id", activity.getPackageName())));
			planBtn.get(planType).setOnClickListener(new PlanSelectBtn(planType));
		}

		/**
		 * 監聽滑到底，自動加12個月
		 */
		calendar.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 
				// Example: with 25 months and 3 visible from index 22, 22 + 3 >= 25, so the last
				// month is in view.
				lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount); 
				firstItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem == 0);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked first, so when all months fit on screen and both flags hold, the range
				// grows forward.
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleFlag) { 
					nextYear.add(Calendar.YEAR, 1);
					calendar.init(lastYear.getTime(), nextYear.getTime())
					.inMode(SelectionMode.SINGLE)
					.withSelectedDate(new Date());
				} else if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && firstItemVisibleFlag) {
					// Prepending a year adds 12 month rows at the top; selecting position 12 keeps
					// the month that was first in view instead of jumping to the new top.
					lastYear.add(Calendar.YEAR, -1);
					calendar.init(lastYear.getTime(), nextYear.getTime())
					.inMode(SelectionMode.SINGLE)
					.withSelectedDate(new Date());
					calendar.notifyDataSetChanged();
					calendar.setSelection(12);
				}
			} 
		});

		/**
		 * 點日期要執行事件
		 * 1. 補打卡
		 */
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener(){

			@Override
			public void onDateUnselected(Date date) {}

			@Override
			public void onDateSelected(Date date) {
				Toast.makeText(activity, UtilOfDate.getYear(date.getTime()) + "/" + UtilOfDate.getMonth(date.getTime()) + "/" + UtilOfDate.getDate(date.getTime()), Toast.LENGTH_SHORT).show();
				long now = System.currentTimeMillis();
				boolean checkFlag = false;
				// Dates after today are ignored, but any time today is accepted even if it is
				// later than now.
				if(!UtilOfDate.isSameDate(date.getTime(), now) && now < date.getTime()) {
					return;
				}
				
				//判斷是否開始計畫
				for(SinglePlanDataVo plan:PlanData.getInstance().getListOfInProgressPlanData()) {
					if(plan != null) {
						// The first unit's begin time is taken as the plan's start; a plan with no
						// units would make get(0) throw.
						long planBeginTime = plan.getListOfPlanUnitData().get(0).getBeginTime();
						if((planBeginTime < date.getTime() || UtilOfDate.isSameDate(date.getTime(), planBeginTime)) == false) {
							continue;
						} else {
							checkFlag = true;
						}
					}
				}
				
				if(checkFlag) {
					CustomPlanCheckDialog dialog = new CustomPlanCheckDialog(activity, date);
					// After the dialog closes, initCalendar re-reads the star data and redraws,
					// and the plan screen's buttons are refreshed when that screen was passed in.
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							initCalendar();
							if(planCheckFragment != null) planCheckFragment.setPlanBtn();
						}
					});
					dialog.show();
					// Runs right after show returns, before the user acts, so only the dismiss
					// listener reflects the dialog's changes.
					calendar.invalidate();
				}
			}

			/**
			 * 補打卡
			 * @param time 打卡時間
			 */
			private void setCheck(long time) {
				time++;
				Log.d(Const.TAG, "time : " + time);
				boolean isInTime = false;

				//判斷打卡時是否過期
				List<SinglePlanDataVo> plan = PlanData.getInstance().getListOfInProgressPlanData();
				boolean isUpdateCalendar = false;
				//打卡資料改變，需要重畫日期,個數有減少或增加
				int selectPlanCount = 0;
				for(int i = 0; i < CalendarCellView.selectedPlans.length; i++) {
					if(CalendarCellView.selectedPlans[i]) {
						isInTime = UtilOfDate.isInTime(PlanData.getInstance().getListOfInProgressPlanData().get(i).getListOfPlanUnitData().get(0).getBeginTime(), System.currentTimeMillis(), time);

						if(isInTime || UtilOfDate.isSameDate(PlanData.getInstance().getListOfInProgressPlanData().get(i).getListOfPlanUnitData().get(0).getBeginTime(), time)) {
							selectPlanCount++;
						}
					}
				}
				
				//判斷日期上星星數值個數，用來和選的計畫比較是否有增加或減少打卡
				int checkPlanCount = 0;
				for(int i = 0; i < plan.size(); i++) {
					//隱藏的日期，星星也必須隱藏
					if(plan.get(i) != null && CalendarCellView.selectedPlans[i]) {
						if(PlanData.getInstance().isChecked(time, PlanType.getEnumByVal(i))) {
							checkPlanCount++;
						}						
					}
				}
				//如果有增加或減少打卡個數，需要重畫日期
				if(selectPlanCount != checkPlanCount) {
					isUpdateCalendar = true;
				}

				//執行打卡
				if(isUpdateCalendar) {					
					for(int i = 0; i < plan.size(); i++) {
						//隱藏的日期，星星也必須隱藏
						if(plan.get(i) != null && CalendarCellView.selectedPlans[i]) {
							//日期為現在或可打卡
							isInTime = UtilOfDate.isInTime(plan.get(i).getListOfPlanUnitData().get(0).getBeginTime(), System.currentTimeMillis(), time);
							//日期在可打卡範圍或是開始日期
							isInTime = isInTime || UtilOfDate.isSameDate(plan.get(i).getListOfPlanUnitData().get(0).getBeginTime(), time);		
							if(isInTime) {
								for(SinglePlanUnitDataVo unit:plan.get(i).getListOfPlanUnitData()) {
									//日期範圍為開始到結束
									if(unit.getEndTime() != 0) {
										if(UtilOfDate.isInTime(unit.getBeginTime(), unit.getEndTime(), time) == false && UtilOfDate.isInTime(unit.getBeginTime(), System.currentTimeMillis(), time) == false) {
											if(!UtilOfDate.isSameDate(unit.getBeginTime(), time)) {
												continue;
											}								
										}
									} else {
										if(UtilOfDate.isInTime(unit.getBeginTime(), System.currentTimeMillis(), time) == false) {
											if(!UtilOfDate.isSameDate(unit.getBeginTime(), time)) {
												continue;
											}
										}
									}
									PlanData.getInstance().addCheck(PlanType.getEnumByVal(i), new SingleCheckUnitVo(1, time, plan.get(i).getPlanIdentifier(), unit.getModifyVersion()));
									break;
								}					
							}
						}
					}
				} else {
					for(int i = 0; i < plan.size(); i++) {
						//隱藏的日期，星星也必須隱藏
						if(plan.get(i) != null && CalendarCellView.selectedPlans[i]) {
	
							if(PlanData.getInstance().isChecked(time, PlanType.getEnumByVal(i))) {
								PlanData.getInstance().cancelCheck(PlanType.getEnumByVal(i), new SingleCheckUnitVo(0, time, plan.get(i).getPlanIdentifier(), 0));
								if(planCheckFragment != null) planCheckFragment.setPlanBtn();	
							}
						}
					}
				}
				
				//更新資料
				if(planCheckFragment != null) planCheckFragment.setPlanBtn();
				calendar.invalidate();
			}
		});
	}

	/**
	 * 計畫選取按鈕
	 * 1. 決定計畫是否有開始
	 * 2. 設定選取按鈕文字
	 */
	private void initBtn() {
		//判斷計畫是否開始
		for(PlanType planType:PlanType.values()) {
			// The list is indexed by plan type ordinal; a null entry hides the button and
			// deselects the type so its stars are not drawn.
			if(PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()) == null) {
				planBtn.get(planType).setVisibility(View.INVISIBLE);
				CalendarCellView.selectedPlans[planType.ordinal()] = false;
			} else {
				// The text is the name in the plan's last unit.
				planBtn.get(planType).setText(PlanData.getInstance().getListOfInProgressPlanData().get(planType.ordinal()).getLastPlan().getPlanName());
				planBtn.get(planType).setVisibility(View.VISIBLE);
				// Preselects only the first in-progress type found on the first run in this
				// process; later runs keep whatever selection the user left.
				if(isFirst) {
					CalendarCellView.selectedPlans[planType.ordinal()] = true;
					isFirst = false;
				}
				// The background follows the selection, the default one included; the selection is
				// static and outlives a rebuilt view.
				setBtnImg(resources.getIdentifier("shape_calendar_plan_" + (planType.ordinal() + 1) , "drawable", activity.getPackageName()), resources.getIdentifier("shape_calendar_plan_" + (planType.ordinal() + 1) + "_selected" , "drawable", activity.getPackageName()), CalendarCellView.selectedPlans[planType.ordinal()], planBtn.get(planType));
			}
		}
		// Redraws the cells with the new selection and asks the activity to rebuild its options
		// menu.
		calendar.notifyDataSetChanged();
		activity.invalidateOptionsMenu();
	}
	
	/**
	 * 設定選取按鈕背景
	 * @param btnShape
	 * @param selectedBtnShape
	 * @param isSelected
	 * @param view
	 */
	private void setBtnImg(int btnShape, int selectedBtnShape, boolean isSelected, View view) {
		// Chooses the selected shape when the plan is shown and the plain shape otherwise.
		if(isSelected) {
					
			view.setBackgroundResource(selectedBtnShape);			
		} else {			
			view.setBackgroundResource(btnShape);
		}
	}
	
	/**
	 * 選取計畫按鈕event
	 *
	 */
	private class PlanSelectBtn implements OnClickListener {
		/**
		 * Fixed at creation; picks which slot of selectedPlans and which drawables this button
		 * uses.
		 */
		private PlanType planType;
		
		public PlanSelectBtn(PlanType planType) {
			this.planType = planType;
		}

		@Override
		public void onClick(View view) {			
			// The background is chosen from the negated flag before the flag itself flips, so the
			// image and the state agree afterwards.
			setBtnImg(resources.getIdentifier("shape_calendar_plan_" + (planType.ordinal() + 1) , "drawable", activity.getPackageName()), resources.getIdentifier("shape_calendar_plan_" + (planType.ordinal() + 1) + "_selected" , "drawable", activity.getPackageName()), !CalendarCellView.selectedPlans[planType.ordinal()], view);
			CalendarCellView.selectedPlans[planType.ordinal()] = !CalendarCellView.selectedPlans[planType.ordinal()];
			// Redraws so the cells show or hide this plan's stars at once.
			calendar.notifyDataSetChanged();
			activity.invalidateOptionsMenu();
		}		
	}
}
