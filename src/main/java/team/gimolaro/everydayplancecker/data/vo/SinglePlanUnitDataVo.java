/*
 * Holds one set of a plan's settings: its name, goal, begin and end times in milliseconds, type
 * and version number. The only constructor takes every field, so no instance exists without all
 * six values.
 */
package team.gimolaro.everydayplancecker.data.vo;

import team.gimolaro.everydayplancecker.data.Enums;

public class SinglePlanUnitDataVo {

	/**
	 * Shown as the plan's button text in CalendarFragment when this is the plan's last unit.
	 */
	private String planName;
	private int goal;
	private long beginTime;
	private long endTime;
	private Enums.PlanType planType;
	private int modifyVersion;
	
	public SinglePlanUnitDataVo(String planName, int goal, long beginTime,
			long endTime, Enums.PlanType planType, int modifyVersion) {
		this.planName = planName;
		this.goal = goal;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.planType = planType;
		this.modifyVersion = modifyVersion;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public int getGoal() {
		return goal;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public Enums.PlanType getPlanType() {
		return planType;
	}

	public void setPlanType(Enums.PlanType planType) {
		this.planType = planType;
	}

	public int getModifyVersion() {
		return modifyVersion;
	}

	public void setModifyVersion(int modifyVersion) {
		this.modifyVersion = modifyVersion;
	}
}
