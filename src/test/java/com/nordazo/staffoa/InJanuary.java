package com.nordazo.staffoa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.nordazo.staffoa.activity.ExpenseSubmitActivity;
import com.nordazo.staffoa.activity.MyApplyActivity;

import org.junit.Test;

import java.util.ArrayList;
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

	private static List<NumberPicker> wheels(Activity screen) {
		List<NumberPicker> found = new ArrayList<>();
		find(screen.getWindow().getDecorView(), found);
		return found;
	}

	private static void find(View view, List<NumberPicker> found) {
		if (view instanceof NumberPicker) {
			found.add((NumberPicker) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}
}
