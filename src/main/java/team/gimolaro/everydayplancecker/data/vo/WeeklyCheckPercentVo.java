/*
 * Tallies, for one weekday, the expected and completed check counts and keeps their ratio as a
 * percentage.
 */
package team.gimolaro.everydayplancecker.data.vo;

/**
 * 每週打卡百分比
 */
public class WeeklyCheckPercentVo {

	private float percent; //百分比
	private int weekly; //星期幾
	private int goal; //預計打卡數
	private int check; //完成打卡數
	
	public WeeklyCheckPercentVo(float percent, int weekly, int goal, int check) {
		this.percent = percent;
		this.weekly = weekly;
		this.goal = goal;
		this.check = check;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public int getWeekly() {
		return weekly;
	}

	public void setWeekly(int weekly) {
		this.weekly = weekly;
	}

	public int getGoal() {
		return goal;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}
	
	/**
	 * Adds one check and recomputes the percent, capped at 100: with goal 4, check 2 becomes 3 and
	 * the percent 75; a goal of 0 leaves the percent as it was.
	 */
	public void plusCheck() {
		check++;
		if(goal != 0) {
			percent = ((float)check / (float)goal) * 100f;
		}		
		if(percent > 100) {
			percent = 100;
		}
	}
}
