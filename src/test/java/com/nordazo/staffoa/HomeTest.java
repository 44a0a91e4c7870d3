/*
 * Robolectric tests that drive the main tabs, home dashboard, punch dialog, attendance calendar,
 * salary screen, push counter and time picker against a stub server. Each test logs an account in,
 * starts a screen, waits with await for the asynchronous answers, then compares views and shared
 * preferences with values fetched straight from the server through call. The helpers at the bottom
 * build those server queries (records, day, days), find calendar cells and list rows, and fake a
 * pull gesture or a push broadcast. Screens read their state from the app's preferences, so a test
 * writes what it needs before starting or resuming a screen.
 */
package com.nordazo.staffoa;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.nordazo.staffoa.activity.CalendarActivity;
import com.nordazo.staffoa.activity.FragmentMain;
import com.nordazo.staffoa.activity.FragmentOrganization;
import com.nordazo.staffoa.activity.FragmentPerformance;
import com.nordazo.staffoa.activity.LoginActivity;
import com.nordazo.staffoa.activity.MainActivity;
import com.nordazo.staffoa.activity.MyPayActivity;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.view.TimePickDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main tabs, home, punch, attendance calendar, salary, push and the time picker. */
public class HomeTest extends AppTest {

	/**
	 * Account used by most tests; records always asks the server for this account's attendance,
	 * whoever is logged in.
	 */
	private static final String ME = "13800000001";
	/**
	 * Account whose punch the server refuses with the "not on the attendance list" answer.
	 */
	private static final String REFUSED = "13800000003";
	/**
	 * Account whose activity value is not a number and whose own clock-in is used for the
	 * clock-in-only calendar case.
	 */
	private static final String FRESH = "13800000004";

	/** Each tab shows its own fragment and hides the other two. */
	@Test
	public void tabsShowOneFragmentAndHideTheOthers() throws Exception {
		login(ME);
		MainActivity main = start(MainActivity.class);
		int[] tabs = {R.id.tv_tab_main, R.id.tv_tab_organization, R.id.tv_tab_performance};
		Class<?>[] pages = {FragmentMain.class, FragmentOrganization.class, FragmentPerformance.class};
		// Visits every tab and then returns to one already shown, so showing a fragment again
		// after it was hidden is checked too, not only its first creation.
		for (int shown : new int[] {1, 2, 0, 1}) {
			main.findViewById(tabs[shown]).performClick();
			// Runs the posted fragment transaction from the click before visibility is read.
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < pages.length; i++) {
				Fragment page = null;
				// A page never created yet leaves page null, which the assertion below counts as
				// not visible.
				for (Fragment f : main.getSupportFragmentManager().getFragments()) {
					if (pages[i].isInstance(f)) {
						page = f;
					}
				}
				// Only the tab just tapped may be visible; the other two must be hidden or absent.
				assertEquals(pages[i].getSimpleName(), i == shown, page != null && page.isVisible());
			}
		}
	}

	/** The dashboard from getMainData (an activity that is no number too), switches and punch area from getSomePath, the unread dot, pull to refresh. */
	@Test
	public void homeShowsDashboardSwitchesDotAndReloadsOnPull() throws Exception {
		login(ME);
		// The controller is kept so the test can later drive pause and resume, which is when the
		// dot is recomputed.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		final TextView office = (TextView) main.findViewById(R.id.tv_office);
		// The office text and the isPushin preference come from two separate requests, so the wait
		// needs both before anything is checked.
		await(() -> "区域经理".equals(office.getText().toString()) && "1".equals(pref("isPushin")));
		assertEquals("张伟", text(main, R.id.tv_user_name));
		assertEquals("86.50", text(main, R.id.tv_activity));
		assertEquals("7000.00", text(main, R.id.tv_base_pay));
		assertEquals("2400.00", text(main, R.id.tv_my_performance_pay));
		assertEquals("3700.00", text(main, R.id.tv_apply_no));
		assertEquals("800.00", text(main, R.id.tv_apply_yes));
		Calendar now = Calendar.getInstance();
		// The label depends on which half of the month today is in: on the 10th it covers days 1
		// to 15; on the 20th of a 30-day month it reads 16 to 30.
		assertEquals(now.get(Calendar.DAY_OF_MONTH) <= 15 ? "基本工资（1-15日）"
				: "基本工资（16-" + now.getActualMaximum(Calendar.DAY_OF_MONTH) + "日）", text(main, R.id.tv_time));
		// Each payment switch is stored as a string "0" or "1" under its own key.
		assertEquals("0", pref("wxpay"));
		assertEquals("1", pref("alipay"));
		assertEquals("1", pref("unionpay"));
		assertEquals("1", pref("jdpay"));
		// The punch area shows because the isPushin answer above is "1".
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_pushin).getVisibility());

		// the dot: shown on resume while one of message1..5 is above 0
		View dot = main.findViewById(R.id.tv_point);
		assertEquals(View.GONE, dot.getVisibility());
		// Only the resume step rereads the counters, so each change is followed by pause then
		// resume.
		SharedPreferenceUtils.saveIntValue(app, "message4", 1);
		controller.pause().resume();
		assertEquals(View.VISIBLE, dot.getVisibility());
		SharedPreferenceUtils.saveIntValue(app, "message4", 0);
		controller.pause().resume();
		assertEquals(View.GONE, dot.getVisibility());

		// pull down: both answers are asked for again
		await(() -> !"".equals(pref("jdpay")));
		// Clearing both values means the following wait passes only once both requests have
		// answered again after the pull.
		office.setText("");
		SharedPreferenceUtils.saveStringValue(app, "jdpay", "");
		pullDown(main.findViewById(R.id.pull_refresh_scrollview));
		await(() -> "区域经理".equals(office.getText().toString()) && "1".equals(pref("jdpay")));

		// an activity that is no number is shown as the server gives it
		login(FRESH);
		MainActivity other = start(MainActivity.class);
		await(() -> "暂无".equals(text(other, R.id.tv_activity)));
	}

	/** 打卡 shows the server's answer; the success is kept as today's record, 3001 gets the failure dialog. */
	@Test
	public void punchShowsSuccessOrRefusal() throws Exception {
		// The login answer carries the token used below for direct server queries.
		String token = login(ME).getString("token");
		Dialog done = punch(start(MainActivity.class));
		String shown = ((TextView) done.findViewById(R.id.tv_message)).getText().toString();
		// Captures 上 or 下 and the HH:mm time, so the time can be matched against the stored
		// record.
		Matcher m = Pattern.compile("([上下])班打卡成功 (\\d\\d:\\d\\d)").matcher(shown);
		assertTrue(shown, m.matches());
		assertEquals(R.mipmap.punch_success, shadowOf(done.findViewById(R.id.ll_bg).getBackground()).getCreatedFromResId());
		// Throws if the server holds no record for today, which is how a successful punch is
		// confirmed to be kept.
		JSONObject today = day(records(token, Calendar.getInstance()), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// A clock-in is checked against starttime, a clock-out against endtime.
		assertEquals(m.group(2), today.getString("上".equals(m.group(1)) ? "starttime" : "endtime"));
		done.findViewById(R.id.tv_ok).performClick();
		assertFalse(done.isShowing());

		login(REFUSED);
		Dialog refused = punch(start(MainActivity.class));
		assertEquals("您不在考勤名单中，无法打卡", ((TextView) refused.findViewById(R.id.tv_message)).getText().toString());
		assertEquals(R.mipmap.punch_failure, shadowOf(refused.findViewById(R.id.ll_bg).getBackground()).getCreatedFromResId());
	}

	/** The opening month's records are marked at once, a day shows its times (a clock-in alone too), month back reloads. */
	@Test
	public void calendarMarksRecordsShowsTimesAndGoesBack() throws Exception {
		String token = login(ME).getString("token");
		// Punching straight on the server guarantees a record for today, which day() below
		// requires.
		call("Index/punchIn?mobile=" + ME + "&token=" + token); // today has a record
		Calendar month = Calendar.getInstance();
		int todayDay = month.get(Calendar.DAY_OF_MONTH);
		final JSONArray opening = records(token, month);
		CalendarActivity screen = start(CalendarActivity.class);
		final CalendarView calendar = (CalendarView) screen.findViewById(R.id.calendarView);
		// The marks must match the record days exactly: no record day unmarked and no extra mark.
		await(() -> marked(calendar).equals(days(opening)));
		JSONObject today = day(opening, todayDay);
		assertEquals("上班时间: " + today.getString("starttime"), text(screen, R.id.tv_go_work));
		assertEquals("下班时间: " + today.getString("endtime"), text(screen, R.id.tv_off_work));

		JSONObject other = opening.getJSONObject(0);
		// Day strings are parsed from index 8 on, so a date ending in "-07" gives cell 7.
		cell(calendar, Integer.parseInt(other.getString("day").substring(8))).performClick();
		assertEquals("上班时间: " + other.getString("starttime"), text(screen, R.id.tv_go_work));
		assertEquals("下班时间: " + other.getString("endtime"), text(screen, R.id.tv_off_work));
		// Finds the first day with no record; with records on days 1, 2 and 4 it stops at 3.
		int free = 1;
		while (days(opening).contains(free)) {
			free++;
		}
		cell(calendar, free).performClick();
		assertEquals("上班时间: 暂无记录", text(screen, R.id.tv_go_work));
		assertEquals("下班时间: 暂无记录", text(screen, R.id.tv_off_work));

		// Moves the shared Calendar back one month, so both the query and the title check use the
		// previous month.
		month.add(Calendar.MONTH, -1);
		final JSONArray previous = records(token, month);
		screen.findViewById(R.id.ll_last).performClick();
		// The screen must still be open after tapping back, not closed by it.
		await(() -> marked(calendar).equals(days(previous)) && !screen.isFinishing());
		// MONTH is zero-based, so one is added: January shows as 1月.
		assertEquals(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", text(screen, R.id.time));

		// a day clocked in but not yet out shows an empty clock-out time
		String fresh = login(FRESH).getString("token");
		// One clock-in with no clock-out gives today's record a start time and an empty end time.
		call("Index/punchIn?mobile=" + FRESH + "&token=" + fresh);
		CalendarActivity punched = start(CalendarActivity.class);
		final CalendarView punchedDays = (CalendarView) punched.findViewById(R.id.calendarView);
		await(() -> marked(punchedDays).contains(todayDay));
		cell(punchedDays, todayDay).performClick();
		// The empty end time leaves nothing after the colon rather than the no-record text.
		assertEquals("下班时间: ", text(punched, R.id.tv_off_work));
	}

	/** This year's rows and totals with the masked ID, which stays out of the log; the year picker reloads (2025 to the cent, then an empty year). */
	@Test
	public void salaryShowsYearAndPickerReloads() throws Exception {
		String token = login(ME).getString("token");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// This year's totals and rows are read from the server first so the screen can be compared
		// with them.
		final JSONObject thisYear = call("Index/getMySalaryData?mobile=" + ME + "&token=" + token + "&year=" + year);
		final MyPayActivity screen = start(MyPayActivity.class);
		await(() -> text(screen, R.id.tv_user_name).equals("张伟"));
		assertEquals("收入额：" + thisYear.getString("totalMoney"), text(screen, R.id.tv_all_money));
		assertEquals("实际缴税：" + thisYear.getString("totalTax"), text(screen, R.id.tv_tax_money));
		// The masked ID keeps its first five and last two characters.
		assertEquals("44010***********15", text(screen, R.id.tv_id_card));
		// The full ID held in preferences must appear in no log message.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(log.msg, log.msg.contains("440106198503120015"));
		}
		assertEquals(year + "年", text(screen, R.id.tv_year));
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Rows are counted on the wrapped adapter, so header and footer views are not counted.
		assertEquals(thisYear.getJSONArray("list").length(), rows(list));

		// A past year with fixed stub data, checked to the exact cent.
		pickYear(screen, 2025);
		await(() -> text(screen, R.id.tv_tax_money).equals("实际缴税：3260.00"));
		assertEquals("收入额：336005.40", text(screen, R.id.tv_all_money));
		assertEquals("2025年", text(screen, R.id.tv_year));
		assertEquals(12, rows(list));
		assertEquals(View.GONE, screen.findViewById(R.id.ll_no).getVisibility());

		// A year with no rows yields a zero total, an empty list and the empty-state message.
		pickYear(screen, 2024);
		await(() -> text(screen, R.id.tv_all_money).equals("收入额：0.00"));
		assertEquals(0, rows(list));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no).getVisibility());
		assertEquals("您还没有此类内容哦", text(screen, R.id.tv_no_message));
	}

	/** A pushed type-3 message adds one to message3 each time (no other key), and the home dot then shows. */
	@Test
	public void pushCountsMessagesAndHomeShowsDot() throws Exception {
		// Each broadcast carries a type-3 payload, and each one adds one to message3.
		push("{\"type\":\"3\"}");
		assertEquals(1, SharedPreferenceUtils.getIntValue(app, "message3", 0));
		push("{\"type\":\"3\"}");
		assertEquals(2, SharedPreferenceUtils.getIntValue(app, "message3", 0));
		assertEquals(0, SharedPreferenceUtils.getIntValue(app, "message1", 0));
		login(ME);
		// The dot shows on first start because message3 is already above zero.
		MainActivity main = start(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_point).getVisibility());
	}

	/** A token the server refuses (300) on the home screen sends the user to login and closes the main screen. */
	@Test
	public void refusedTokenOnHomeOpensLogin() throws Exception {
		login(ME);
		// An unknown token makes the server answer 300 to the home screen's request.
		SharedPreferenceUtils.saveStringValue(app, "token", "expired");
		MainActivity main = start(MainActivity.class);
		// Waits until the screen starts its next activity and returns that intent.
		Intent next = awaitStarted(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Both the token and the login flag are cleared, so the launcher will not go straight to
		// main again.
		assertEquals("", pref("token"));
		assertFalse(SharedPreferenceUtils.getBooleanValue(app, "login_success", true));
	}

	/** 确定 hands the set hour and minute to the listener; 取消 does not call it. */
	@Test
	public void timePickDialogHandsPickedTimeToListener() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> got = new ArrayList<String>();
		// The listener records each call as "hour:minute"; the initial 8:30 is replaced by setTime
		// before showing.
		TimePickDialog dialog = new TimePickDialog(host, (view, hour, minute) -> got.add(hour + ":" + minute), 8, 30);
		dialog.setTime(17, 45);
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// One call with the set time, and the dialog is closed.
		assertEquals("[17:45]", got.toString());
		assertFalse(dialog.isShowing());
		// A new time then 取消: the list must still hold only the first call.
		dialog.setTime(6, 5);
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[17:45]", got.toString());
		assertFalse(dialog.isShowing());
	}

	// ---- helpers ----

	private String pref(String key) {
		// Reads a string preference from the app's store.
		return SharedPreferenceUtils.getStringValue(app, key);
	}

	private void push(String extra) {
		// Fakes the JPush receive broadcast with the given JSON as its extra.
		Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		intent.putExtra("cn.jpush.android.EXTRA", extra);
		app.sendBroadcast(intent);
		// Idling runs the receiver before push returns, so the counters can be read at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps 打卡 once the punch area shows, and returns the punch dialog that answers. */
	private static Dialog punch(MainActivity main) throws Exception {
		final View punch = main.findViewById(R.id.tv_punch);
		// The punch area shows only after the server's answer, so the tap waits for it.
		await(() -> punch.isShown());
		punch.performClick();
		// A one-element array lets the lambda hand the found dialog back.
		final Dialog[] found = new Dialog[1];
		await(() -> {
			found[0] = ShadowDialog.getLatestDialog();
			// The latest dialog may be a different one, so the wait also needs a message view,
			// which only the punch dialog has.
			return found[0] != null && found[0].isShowing() && found[0].findViewById(R.id.tv_message) != null;
		});
		return found[0];
	}

	/** A finger pulling the home scroll view down from its top and letting go. */
	private static void pullDown(View view) {
		// Every event shares one time stamp, which is enough for the view to see a drag.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// The press starts 10 px from the top, in the middle of the width.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// Steps of 5 px from 60 to 1200 give 229 move events, a continuous drag of 1190 px.
		for (int y = 60; y <= 1200; y += 5) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Releasing at the last position ends the pull and starts the refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1200, 0));
	}

	/**
	 * The month is sent as two digits: March becomes "03".
	 */
	private static JSONArray records(String token, Calendar month) throws Exception {
		return call("Index/getMyAttenceRecord?mobile=" + ME + "&token=" + token + "&year=" + month.get(Calendar.YEAR)
				+ "&month=" + new SimpleDateFormat("MM").format(month.getTime())).getJSONArray("records");
	}

	/**
	 * Searches linearly and throws instead of returning null, so a missing day fails the test with
	 * the full list shown.
	 */
	private static JSONObject day(JSONArray records, int day) throws Exception {
		for (int i = 0; i < records.length(); i++) {
			if (Integer.parseInt(records.getJSONObject(i).getString("day").substring(8)) == day) {
				return records.getJSONObject(i);
			}
		}
		throw new AssertionError("no record for day " + day + " in " + records);
	}

	/**
	 * A sorted set ignores order and duplicate days, so it compares equal to the marked days as a
	 * set.
	 */
	private static TreeSet<Integer> days(JSONArray records) throws Exception {
		TreeSet<Integer> days = new TreeSet<Integer>();
		for (int i = 0; i < records.length(); i++) {
			days.add(Integer.parseInt(records.getJSONObject(i).getString("day").substring(8)));
		}
		return days;
	}

	/**
	 * The tag must be an Integer equal to the day number; a tag of any other type never matches.
	 */
	private static TextView cell(CalendarView calendar, int day) {
		for (TextView cell : cells(calendar, new ArrayList<TextView>())) {
			if (cell.getTag().equals(day)) {
				return cell;
			}
		}
		throw new AssertionError("no cell for day " + day);
	}

	private static int rows(ListView list) {
		// The cast needs the list to have a header or footer, which wraps its adapter in
		// HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Opens the year picker, sets the year wheel and taps 确定. */
	private static void pickYear(Activity screen, int year) {
		screen.findViewById(R.id.ll_choose_year).performClick();
		pick(screen, year);
	}
}
