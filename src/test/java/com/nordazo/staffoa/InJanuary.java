/*
 * A single test checks the previous-month rules under a clock set in January, where the previous
 * month falls in the year before. The month picker on the apply screen must default to December of
 * last year, the expense form's start picker must reach back to last year, and the calendar's back
 * button must load December. Every year is computed from the clock, so no fixed year is assumed.
 */
package com.nordazo.staffoa;

import android.content.Intent;
import android.widget.NumberPicker;

import com.haibin.calendarview.CalendarView;
import com.nordazo.staffoa.activity.CalendarActivity;
import com.nordazo.staffoa.activity.ExpenseSubmitActivity;
import com.nordazo.staffoa.activity.MyApplyActivity;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The "previous month" rules on a January clock (2027-01-20): run by the january execution in pom.xml (faketime). */
public class InJanuary extends AppTest {

	@Test
	public void previousMonthOfJanuaryIsLastDecember() throws Exception {
		// Fails at once if the clock is not in January, since every check below relies on it.
		assertEquals(Calendar.JANUARY, Calendar.getInstance().get(Calendar.MONTH));
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
		login("13800000004");

		MyApplyActivity apply = start(MyApplyActivity.class);
		apply.findViewById(R.id.tv_choose_date).performClick();
		// The first wheel is the year and the second the month; January's previous month wraps to
		// 12 of the year before.
		List<NumberPicker> wheels = wheels(apply);
		assertEquals(lastYear, wheels.get(0).getValue());
		assertEquals(12, wheels.get(1).getValue());

		ExpenseSubmitActivity form = start(ExpenseSubmitActivity.class,
				new Intent(app, ExpenseSubmitActivity.class).putExtra("mode", "create"));
		form.findViewById(R.id.tv_starttime).performClick();
		// The lowest year on the start-time wheel must let the previous month be picked.
		assertEquals(lastYear, wheels(form).get(0).getMinValue());

		// the calendar's 上月 lands on last December, whose 20th (stubs/data.json) is not today
		CalendarActivity calendar = start(CalendarActivity.class);
		calendar.findViewById(R.id.ll_last).performClick();
		CalendarView days = (CalendarView) calendar.findViewById(R.id.calendarView);
		// Waits until December's records have loaded and day 20 is marked.
		await(() -> marked(days).contains(20));
		// The selected day is still today, which has no record in December, so the no-record text
		// shows although day 20 is marked.
		assertEquals("上班时间: 暂无记录", text(calendar, R.id.tv_go_work));
	}
}
