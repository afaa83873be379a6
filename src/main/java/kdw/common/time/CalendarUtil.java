package kdw.common.time;

import java.util.Calendar;

public class CalendarUtil {

	/**
	 * Moves the calendar to the last millisecond of its day.
	 */
	public static void toDayEnd(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
		cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, cal.getActualMaximum(Calendar.MILLISECOND));
	}

	/**
	 * Moves the calendar to the last millisecond of its month.
	 */
	public static void toMonthEnd(Calendar cal) {
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		toDayEnd(cal);
	}

	/**
	 * Moves the calendar to the last millisecond of its year.
	 */
	public static void toYearEnd(Calendar cal) {
		cal.set(Calendar.MONTH, cal.getActualMaximum(Calendar.MONTH));
		toMonthEnd(cal);
	}
}
