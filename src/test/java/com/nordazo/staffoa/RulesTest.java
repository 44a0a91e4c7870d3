/*
 * Pins down the validation rules of IDCard, Utils and BankInfoBean, then drives real activities in
 * Robolectric through their buttons. The form checks read the newest toast and confirm that no
 * next activity was queued. The token test reads back the shared preferences that are left after
 * the server refuses a token.
 */
package com.nordazo.staffoa;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nordazo.staffoa.activity.ExpenseSubmitActivity;
import com.nordazo.staffoa.activity.FirstLoginActivity;
import com.nordazo.staffoa.activity.LoginActivity;
import com.nordazo.staffoa.activity.MeetingSignSubmitActivity;
import com.nordazo.staffoa.activity.MessageActivity;
import com.nordazo.staffoa.bean.BankInfoBean;
import com.nordazo.staffoa.utils.IDCard;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that login and the profile rest on, the forms' empty-field refusals, and an expired token. */
public class RulesTest extends AppTest {

	/** ID numbers: 18 and 15 digits; check character, real date, known province, not born in the future. */
	@Test
	public void idCardRules() throws Exception {
		// In the 18-digit number, digits 7 to 14 are the birth date (19850312) and the last is the
		// check character. The weighted sum of the first 17 digits is 216, which leaves 7 mod 11
		// and maps to 5, so ending in 5 passes and ending in 6 fails.
		assertTrue(IDCard.IDCardValidate("440106198503120015"));
		assertTrue(IDCard.IDCardValidate("440106850312001"));
		assertFalse("bad check character", IDCard.IDCardValidate("440106198503120016"));
		// Here digits 7 to 14 read 19990230, a day February lacks; the next two cases carry
		// province code 99 and birth year 2999.
		assertFalse("30 February", IDCard.IDCardValidate("440106199902300018"));
		assertFalse("unknown province", IDCard.IDCardValidate("990106198503120012"));
		assertFalse("born in the future", IDCard.IDCardValidate("440106299901010017"));
		assertFalse("17 digits", IDCard.IDCardValidate("44010619850312001"));
	}

	/** Card numbers (Luhn) and the bank named from the BIN; phone numbers. */
	@Test
	public void cardBankAndPhoneRules() {
		// Luhn: the doubled digits (every second from the right, digit sums taken) give 44 and the
		// rest give 46, for a total of 90, divisible by 10. Turning the fourth digit from the
		// right from 0 to 1 adds 2, and 92 fails.
		assertTrue(Utils.checkBankCard("6228481234567890128"));
		assertFalse("one digit off", Utils.checkBankCard("6228481234567891128"));
		// The bank is named from the first six digits, 622848; an unknown prefix such as 999999
		// gives an empty name rather than null.
		assertEquals("农业银行", new BankInfoBean("6228481234567890128").getBankName());
		assertEquals("", new BankInfoBean("9999991234567890128").getBankName());

		assertTrue(Utils.isChinaPhoneLegal("13800000001"));
		assertFalse("second digit 2", Utils.isChinaPhoneLegal("12800000001"));
	}

	/** Each form's button refuses an empty (or wrong) first field with its toast and goes nowhere. */
	@Test
	public void formsRefuseEmptyFields() throws Exception {
		SharedPreferenceUtils.saveBooleanValue(app, "guideRun", true);
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.btn_get_code).performClick();
		// getTextOfLatestToast returns only the newest toast, so each step expects a text
		// different from the step before; a click that showed nothing fails instead of matching
		// the old toast.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_phone)).setText("12800000001");
		login.findViewById(R.id.btn_get_code).performClick();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity hands back any queued start, so null here shows that none of the
		// three clicks navigated.
		assertNull(shadowOf(login).getNextStartedActivity());

		FirstLoginActivity profile = start(FirstLoginActivity.class,
				new Intent(app, FirstLoginActivity.class).putExtra("is_from_main", false));
		profile.findViewById(R.id.btn_save).performClick();
		assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(profile).getNextStartedActivity());

		login("13800000001");
		MeetingSignSubmitActivity signUp = start(MeetingSignSubmitActivity.class, new Intent(app, MeetingSignSubmitActivity.class)
				.putExtra("msgid", "302").putExtra("title", "年度会议").putExtra("money", "100"));
		signUp.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(signUp).getNextStartedActivity());

		final ExpenseSubmitActivity expense = start(ExpenseSubmitActivity.class,
				new Intent(app, ExpenseSubmitActivity.class).putExtra("mode", "create"));
		// The save click waits until the money text has been filled in, so it acts on the screen's
		// loaded state instead of racing its setup.
		await(() -> ((TextView) expense.findViewById(R.id.tv_expense_money)).getText().length() > 0);
		expense.findViewById(R.id.tv_save).performClick();
		assertEquals("请输入报销金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(expense).getNextStartedActivity());
	}

	/** A token the server refuses (code 300) clears the session and sends the app to login. */
	@Test
	public void refusedTokenSendsToLogin() throws Exception {
		login("13800000001");
		SharedPreferenceUtils.saveStringValue(app, "token", "expired");
		MessageActivity messages = start(MessageActivity.class);
		Intent next = awaitStarted(messages);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(messages.isFinishing());
		assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", SharedPreferenceUtils.getStringValue(app, "token"));
		assertEquals("", SharedPreferenceUtils.getStringValue(app, "user_phone"));
		// The default passed is true, so this passes only if login_success was written as false,
		// not merely removed.
		assertFalse(SharedPreferenceUtils.getBooleanValue(app, "login_success", true));
		// JPushInterface.setAlias keeps the alias in these preferences, so "0" is the alias the
		// app set while clearing the session.
		assertEquals("0", app.getSharedPreferences("jpush_stub", 0).getString("alias", null));
	}
}
