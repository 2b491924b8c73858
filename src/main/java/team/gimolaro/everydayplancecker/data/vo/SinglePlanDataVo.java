/*
 * Groups one plan's type, identifier and done flag with its list of unit data. CalendarFragment
 * reads the begin time of element 0 as the plan's start and the name in the last element as the
 * plan's button text.
 */
package team.gimolaro.everydayplancecker.data.vo;

import java.util.ArrayList;
import java.util.List;

import team.gimolaro.everydayplancecker.data.Enums;

/**
 * 計畫資料
 */
public class SinglePlanDataVo {

	private Enums.PlanType planType;
	private int planIdentifier;
	private boolean isDone;
	private List<SinglePlanUnitDataVo> listOfPlanUnitData;

	/**
	 * Starts with an empty list, so getLastPlan throws until a unit is added.
	 */
	public SinglePlanDataVo() {
		listOfPlanUnitData = new ArrayList<SinglePlanUnitDataVo>();
	}

	public SinglePlanDataVo(Enums.PlanType planType,
			int planIdentifier, boolean isDone,
			List<SinglePlanUnitDataVo> listOfPlanUnitData) {
		this.planType = planType;
		this.planIdentifier = planIdentifier;
		this.isDone = isDone;
		// Keeps the given list object itself, so later changes made through the caller's reference
		// show up here.
		this.listOfPlanUnitData = listOfPlanUnitData;
	}
	
	/**
	 * Returns the final list element; on an empty list the index is -1 and get throws
	 * IndexOutOfBoundsException.
	 */
	public SinglePlanUnitDataVo getLastPlan() {
		return listOfPlanUnitData.get(listOfPlanUnitData.size() - 1);
		
	}

	public Enums.PlanType getPlanType() {
		return planType;
	}

	public void setPlanType(Enums.PlanType planType) {
		this.planType = planType;
	}

	public int getPlanIdentifier() {
		return planIdentifier;
	}

	public void setPlanIdentifier(int planIdentifier) {
		this.planIdentifier = planIdentifier;
	}

	public boolean isDone() {
		return isDone;
	}

	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}

	public List<SinglePlanUnitDataVo> getListOfPlanUnitData() {
		return listOfPlanUnitData;
	}

	public void setListOfPlanUnitData(List<SinglePlanUnitDataVo> listOfPlanUnitData) {
		this.listOfPlanUnitData = listOfPlanUnitData;
	}

}
