package com.nordazo.staffoa;

import android.content.Intent;
import android.widget.NumberPicker;

import com.nordazo.staffoa.activity.ExpenseSubmitActivity;
import com.nordazo.staffoa.activity.MyApplyActivity;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The "previous month" rules on a January clock: run by the january execution in pom.xml (faketime). */
public class InJanuary extends AppTest {

	@Test
	public void previousMonthOfJanuaryIsLastDecember() throws Exception {
		assertEquals(Calendar.JANUARY, Calendar.getInstance().get(Calendar.MONTH));
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
		login("13800000004");

		MyApplyActivity apply = start(MyApplyActivity.class);
		apply.findViewById(R.id.tv_choose_date).performClick();
		List<NumberPicker> wheels = wheels(apply);
		assertEquals(lastYear, wheels.get(0).getValue());
		assertEquals(12, wheels.get(1).getValue());

		ExpenseSubmitActivity form = start(ExpenseSubmitActivity.class,
				new Intent(app, ExpenseSubmitActivity.class).putExtra("mode", "create"));
		form.findViewById(R.id.tv_starttime).performClick();
		assertEquals(lastYear, wheels(form).get(0).getMinValue());
	}
}
