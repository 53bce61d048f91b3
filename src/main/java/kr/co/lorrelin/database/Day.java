package kr.co.lorrelin.database;

/**
 * One tb_day row: the day number, its title and its studied flag.
 */
public class Day {
	private int day;
	private String title;
	private int studied;

	public Day(int day, String title, int studied) {
		this.day = day;
		this.title = title;
		this.studied = studied;
	}

	public int getDay() {
		return day;
	}

	public String getTitle() {
		return title;
	}

	public int getStatus() {
		return studied;
	}
}
