/*
 * Holds one check-in record: a check value, its time in milliseconds, the plan it belongs to and
 * the plan version it was made under. Equality ignores the time of day, so two records for the
 * same plan, value and version on one calendar date are equal, and hashCode is built to agree with
 * that.
 */
package team.gimolaro.everydayplancecker.data.vo;

import team.gimolaro.everydayplancecker.utils.UtilOfDate;

public class SingleCheckUnitVo {

	/**
	 * CalendarFragment builds records with 1 here when adding a check and 0 when cancelling one.
	 */
	private int check;
	private long time;
	private int planIdentifier;
	/**
	 * Copied from the plan unit's modifyVersion when a check is added; cancel records carry 0.
	 */
	private int modifyVersion;

	public SingleCheckUnitVo() {}
	
	public SingleCheckUnitVo(int check, long time, int planIdentifier,
			int modifyVersion) {
		super();
		this.check = check;
		this.time = time;
		this.planIdentifier = planIdentifier;
		this.modifyVersion = modifyVersion;
	}

	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPlanIdentifier() {
		return planIdentifier;
	}

	public void setPlanIdentifier(int planIdentifier) {
		this.planIdentifier = planIdentifier;
	}

	public int getModifyVersion() {
		return modifyVersion;
	}

	public void setModifyVersion(int modifyVersion) {
		this.modifyVersion = modifyVersion;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field is folded in with the usual multiplier of 31; the time is folded as the start
		// of its day, from its high and low 32 bits, as equals compares times by calendar date.
		long day = UtilOfDate.getSaveTime(time);
		result = prime * result + check;
		result = prime * result + modifyVersion;
		result = prime * result + planIdentifier;
		result = prime * result + (int) (day ^ (day >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass is never equal to an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		SingleCheckUnitVo other = (SingleCheckUnitVo) obj;
		if (check != other.check)
			return false;
		if (modifyVersion != other.modifyVersion)
			return false;
		if (planIdentifier != other.planIdentifier)
			return false;
		// Only the date counts: times at 08:00 and 22:30 of one day pass, while times a minute
		// either side of midnight fail.
		if (!UtilOfDate.isSameDate(time, other.getTime()))
			return false;
		return true;
	}
}
