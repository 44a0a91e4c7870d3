/*
 * Tests the meeting sign-up form and the payment screen under Robolectric, against the server that
 * AppTest's login and call helpers reach. Each test starts activities, fills and taps views as a
 * user would, and hands activity results back by hand with receiveResult, because a result set by
 * an activity started for result reaches its caller here only that way. fill walks the three-level
 * area picker chain, and passBack then returns each picker's result from the innermost one
 * outwards. confirm throws away intents started before the alert is answered, so it returns only
 * what the answer starts. Server state is checked by fetching the decoded order text for a sign-up
 * id.
 */
package com.nordazo.staffoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jdpaysdk.author.AuthorActivity;
import com.nordazo.staffoa.activity.AlertActivity;
import com.nordazo.staffoa.activity.LoginActivity;
import com.nordazo.staffoa.activity.MeetingActivity;
import com.nordazo.staffoa.activity.MeetingSignSubmitActivity;
import com.nordazo.staffoa.activity.PayActivity;
import com.nordazo.staffoa.activity.SelectAreaActivity;
import com.nordazo.staffoa.bean.AreaItemEntity;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meeting sign-up and paying its fee, as employee 13800000001 (the sign-ups are this class's own). */
public class MeetingPayTest extends AppTest {

	/**
	 * The login number is also typed into the form and sent as joinmobile, and the order text is
	 * expected to contain it, so a change here reaches all of those checks.
	 */
	private static final String PHONE = "13800000001";

	/** The form filled as a user does, confirmed, sent to Message/JoinMeeting, then on to payment. */
	@Test
	public void signUpForAPaidMeetingGoesOnToPayment() throws Exception {
		login(PHONE);
		MeetingSignSubmitActivity screen = start(MeetingSignSubmitActivity.class, signUpIntent("302", "100", "华南区销售培训会"));
		fill(screen, "张伟");
		// The area field shows the three picked names joined by single spaces, in the order of
		// province, city and district.
		assertEquals("广东省 广州市 天河区", ((TextView) screen.findViewById(R.id.et_home_area)).getText().toString());
		String arrival = ((TextView) screen.findViewById(R.id.et_arrivals_time)).getText().toString();
		// fill sets the year picker to the current year plus one, so a run in year Y expects text
		// starting with Y+1 and a dash.
		assertTrue(arrival, arrival.startsWith((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-"));

		// RESULT_OK taps the alert's confirm row, and confirm waits for the screen to start its
		// next activity, which for a paid meeting is PayActivity.
		Intent pay = confirm(screen, Activity.RESULT_OK);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("100", pay.getStringExtra("money"));
		assertEquals("张伟", pay.getStringExtra("name"));
		// the server kept the sign-up: its order carries the fee and the person
		String order = URLDecoder.decode(call("pay/oa_pay/alipay/app.php?oid=" + pay.getStringExtra("singupid"))
				.getString("res"), "UTF-8");
		assertTrue(order, order.contains("total_amount=100.00") && order.contains("张伟 13800000001"));
	}

	/** 取消 on the confirm alert submits nothing; a free meeting confirmed opens the sign-up page. */
	@Test
	public void cancelledConfirmSubmitsNothingAndFreeMeetingIsDone() throws Exception {
		JSONObject session = login(PHONE);
		MeetingSignSubmitActivity screen = start(MeetingSignSubmitActivity.class, signUpIntent("301", "0", "2027年度工作会议"));
		fill(screen, "取消者");
		// After a cancelled alert, confirm returns whatever the screen started next without
		// waiting, so null means nothing was submitted.
		assertNull(confirm(screen, Activity.RESULT_CANCELED));

		((EditText) screen.findViewById(R.id.et_name)).setText("确认者");
		Intent done = confirm(screen, Activity.RESULT_OK);
		assertEquals(MeetingActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("确认者", done.getStringExtra("name"));
		// a sign-up made now comes right after the confirmed one, which came right after no cancelled one
		int next = Integer.parseInt(call("Message/JoinMeeting?msgid=301&name=probe&mobile=" + PHONE + "&token="
				+ session.getString("token")).getString("signupid"));
		assertTrue(orderOf(next - 1).contains("确认者"));
		assertFalse(orderOf(next - 2).contains("取消者"));

		// Starting MeetingActivity with the very intent the sign-up produced checks that its
		// extras are enough to show the title, the name and the phone.
		String shown = visibleTexts(start(MeetingActivity.class, done).getWindow().getDecorView());
		assertTrue(shown, shown.contains("2027年度工作会议") && shown.contains("确认者") && shown.contains("13800000001"));
	}

	/** The methods the switches allow, and each payment stand-in answering unpaid. */
	@Test
	public void payShowsMethodsAndUnpaidAnswers() throws Exception {
		final PayActivity pay = start(PayActivity.class, payIntent(login(PHONE)));
		// The payment-method switches arrive after the screen starts, so the test polls until
		// WeChat Pay is hidden before it checks the other three rows.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return pay.findViewById(R.id.ll_wxpay).getVisibility() == View.GONE;
			}
		});
		for (int id : new int[] {R.id.ll_alipay, R.id.ll_unionpay, R.id.ll_jdpay}) {
			assertEquals(View.VISIBLE, pay.findViewById(id).getVisibility());
		}

		// With Alipay picked, PayTask answers unpaid, so the screen only shows the cancelled toast
		// and starts nothing.
		pay.findViewById(R.id.ll_alipay).performClick();
		pay.findViewById(R.id.bt_pay).performClick();
		awaitToastText("支付已取消！");
		assertNull(shadowOf(pay).getNextStartedActivity());

		pay.findViewById(R.id.ll_jdpay).performClick();
		pay.findViewById(R.id.bt_pay).performClick();
		// A one-element array lets the polling callable hand the intent back out of the anonymous
		// class.
		final ShadowActivity.IntentForResult[] jd = new ShadowActivity.IntentForResult[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				jd[0] = shadowOf(pay).getNextStartedActivityForResult();
				return jd[0] != null;
			}
		});
		assertEquals(AuthorActivity.class.getName(), jd[0].intent.getComponent().getClassName());
		// AuthorActivity is only created, and the result it set during onCreate is passed back to
		// PayActivity as its answer to the JD Pay request.
		Activity author = Robolectric.buildActivity(AuthorActivity.class, jd[0].intent).create().get();
		shadowOf(pay).receiveResult(jd[0].intent, shadowOf(author).getResultCode(), shadowOf(author).getResultIntent());
		awaitToastText("用户取消了支付");

		pay.findViewById(R.id.ll_unionpay).performClick();
		pay.findViewById(R.id.bt_pay).performClick();
		// UnionPay first shows a dialog offering to install its payment control; the screen must
		// stay open while that dialog is up.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog plugin = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(plugin.isShowing());
		assertEquals("完成购买需要安装银联支付控件，是否安装？", shadowOf(plugin).getMessage().toString());
		assertFalse(pay.isFinishing());
	}

	/** Only when the payment stand-in answers paid does the sign-up page open. */
	@Test
	public void paidAnswerOpensMeetingPage() throws Exception {
		// This switch makes PayTask answer paid; the finally block turns it off again so that the
		// tests after this one still get the unpaid answer.
		PayTask.answerPaidForTest(true);
		try {
			PayActivity pay = start(PayActivity.class, payIntent(login(PHONE)));
			// No method row is tapped, so the method the screen selects by default is the one paid
			// with.
			pay.findViewById(R.id.bt_pay).performClick();
			Intent done = awaitStarted(pay);
			assertEquals(MeetingActivity.class.getName(), done.getComponent().getClassName());
			assertEquals("华南区销售培训会", done.getStringExtra("title"));
			// By the time MeetingActivity has been started, the success toast is already the
			// latest one.
			assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		} finally {
			PayTask.answerPaidForTest(false);
		}
	}

	/** The district list is refilled, not doubled, on resume; a refused token opens login. */
	@Test
	public void districtListRefillsOnResumeAndRefusedTokenOpensLogin() throws Exception {
		login(PHONE);
		// The areaCode extra chooses which districts the screen loads.
		Intent districts = new Intent(app, SelectAreaActivity.class).putExtra("areaCode", "440100");
		ActivityController<SelectAreaActivity> controller = Robolectric.buildActivity(SelectAreaActivity.class, districts).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.lv_areas);
		awaitItem(list, "天河区");
		// The first adapter is kept so the wait below can tell when a new one has been set after
		// resume.
		final ListAdapter first = list.getAdapter();
		controller.pause().resume();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != first;
			}
		});
		// A count of 2 on the new adapter shows that resume replaced the rows instead of appending
		// a second copy to the first load.
		assertEquals(2, list.getAdapter().getCount());

		// With a token the server refuses, starting the screen opens LoginActivity instead of
		// listing districts.
		SharedPreferenceUtils.saveStringValue(app, "token", "wrong-token");
		SelectAreaActivity refused = start(SelectAreaActivity.class, districts);
		assertEquals(LoginActivity.class.getName(), awaitStarted(refused).getComponent().getClassName());
	}

	// ---- the moves the tests share ----

	private Intent signUpIntent(String msgid, String money, String title) {
		// The same extras that MessageDetailsActivity puts on its sign-up intent; money "0" gives
		// the free path, which ends on MeetingActivity instead of PayActivity.
		return new Intent(app, MeetingSignSubmitActivity.class).putExtra("msgid", msgid).putExtra("money", money)
				.putExtra("title", title);
	}

	/** PayActivity as the sign-up screen starts it, for a sign-up made on the server for meeting 302. */
	private Intent payIntent(JSONObject session) throws Exception {
		// Creates the sign-up directly on the server, URL-encoding the non-ASCII name, so the pay
		// tests do not have to go through the form; the returned id travels in the "singupid"
		// extra.
		String id = call("Message/JoinMeeting?msgid=302&name=" + URLEncoder.encode("张伟", "UTF-8") + "&joinmobile=" + PHONE
				+ "&mobile=" + PHONE + "&token=" + session.getString("token")).getString("signupid");
		return new Intent(app, PayActivity.class).putExtra("money", "100").putExtra("singupid", id)
				.putExtra("title", "华南区销售培训会").putExtra("name", "张伟").putExtra("phone", PHONE);
	}

	private static String orderOf(int signupId) throws Exception {
		// optString gives an empty string when "res" is missing, so an id with no order yields
		// text that simply fails a contains check instead of throwing.
		return URLDecoder.decode(call("pay/oa_pay/alipay/app.php?oid=" + signupId).optString("res"), "UTF-8");
	}

	/** Types the fields, picks the area through the three pickers and a future arrival time. */
	private void fill(MeetingSignSubmitActivity screen, String name) throws Exception {
		type(screen, R.id.et_name, name);
		type(screen, R.id.et_phone, PHONE);
		type(screen, R.id.et_id_card, "440106198503120015");
		type(screen, R.id.et_share_name, "刘洋");
		type(screen, R.id.et_share_phone, "13900000001");
		type(screen, R.id.et_family, "汉族");

		// Tapping the area field starts the province picker for a result; each pick below starts
		// the next level, also for a result.
		screen.findViewById(R.id.et_home_area).performClick();
		ShadowActivity.IntentForResult toProvince = shadowOf(screen).getNextStartedActivityForResult();
		Activity province = start(activityClass(toProvince.intent), toProvince.intent);
		ShadowActivity.IntentForResult toCity = pick(province, "广东省");
		Activity city = start(activityClass(toCity.intent), toCity.intent);
		ShadowActivity.IntentForResult toArea = pick(city, "广州市");
		Activity area = start(activityClass(toArea.intent), toArea.intent);
		pick(area, "天河区");
		// Results go back innermost first because passBack needs each picker to be finishing, and
		// a city or province picker finishes only after its child's result reaches it.
		passBack(area, city, toArea.intent);
		passBack(city, province, toCity.intent);
		passBack(province, screen, toProvince.intent);

		screen.findViewById(R.id.et_arrivals_time).performClick();
		// The first NumberPicker under the content view is taken as the year; next year keeps the
		// arrival time in the future.
		NumberPicker year = (NumberPicker) find(screen.findViewById(android.R.id.content), NumberPicker.class, null);
		year.setValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
		find(screen.findViewById(android.R.id.content), TextView.class, "确定").performClick();
	}

	/** 提交报名, then the confirm alert answered with the given result; returns the screen started next. */
	private static Intent confirm(MeetingSignSubmitActivity screen, int result) throws Exception {
		// Submitting starts AlertActivity for a result, and type extra 3 marks it as the confirm
		// alert.
		screen.findViewById(R.id.btn_submit).performClick();
		ShadowActivity.IntentForResult toAlert = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(3, toAlert.intent.getIntExtra("type", 0));
		// getNextStartedActivity removes each intent it returns, so this empties the queue and the
		// intent returned at the end can only come from the answer.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// what was started so far is seen; only what the answer starts counts
		}
		AlertActivity alert = start(AlertActivity.class, toAlert.intent);
		// ll_confirm is the OK row and ll_cancle the cancel row; the alert must finish with the
		// matching result code.
		alert.findViewById(result == Activity.RESULT_OK ? R.id.ll_confirm : R.id.ll_cancle).performClick();
		assertEquals(result, shadowOf(alert).getResultCode());
		shadowOf(screen).receiveResult(toAlert.intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
		// Only the OK path waits, since the sign-up request runs before the next screen starts; a
		// cancel starts nothing to wait for.
		return result == Activity.RESULT_OK ? awaitStarted(screen) : shadowOf(screen).getNextStartedActivity();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * The picker classes are read from each intent's component, so the test does not depend on
	 * which activity serves each level.
	 */
	private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	private static int awaitItem(final ListView list, final String name) throws Exception {
		// -1 stays until a row with the name appears; if the name occurs more than once, the last
		// index wins.
		final int[] at = {-1};
		await(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = list.getAdapter();
				for (int i = 0; a != null && i < a.getCount(); i++) {
					if (name.equals(((AreaItemEntity) a.getItem(i)).getName())) {
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}
		});
		return at[0];
	}

	/** Taps the named row of an area picker; returns what it started for a result (null for the last one). */
	private static ShadowActivity.IntentForResult pick(Activity picker, String name) throws Exception {
		ListView list = (ListView) picker.findViewById(R.id.lv_areas);
		int i = awaitItem(list, name);
		// The row is bound through the adapter so the click works without a layout pass, and the
		// row's position is passed as its id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// The last level starts nothing and finishes instead, so null is returned there.
		return shadowOf(picker).getNextStartedActivityForResult();
	}

	private static void passBack(Activity from, Activity to, Intent started) {
		// A picker that is not finishing has not set its result, and passing back its empty result
		// would hide that.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void awaitToastText(final String text) throws Exception {
		// Polls because the toast is shown only after asynchronous work completes.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
