/*
 * Shows a monthly attendance calendar and fills it with clock-in and clock-out times fetched from
 * the server. onCreate builds the views, registers the month-change and date-select listeners,
 * then requests the current month. Each month change re-requests data. Each response becomes a
 * list of marked calendar days whose scheme text is "start,end". Tapping a day splits that text
 * back into the two times shown below the calendar. The arrow icons are highlighted by comparing
 * each new month with the last one tracked in displayYear and displayMonth.
 */
package com.nordazo.staffoa.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;
import com.nordazo.staffoa.view.LoadingProgressDialog;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarActivity extends BaseActivity implements View.OnClickListener {
	private LoadingProgressDialog dialog;
	private CalendarView mCalendarView;
	private ImageView lastMonth, nextMonth;
	private LinearLayout ll_last, ll_next;
	private TextView time, tv_go_work, tv_off_work, tv_back;
	/**
	 * Reused on every fetch: cleared and refilled from the response before being passed to the
	 * calendar.
	 */
	List<Calendar> schemes = new ArrayList<>();
	/**
	 * Month number as plain text without padding, e.g. "7"; getData pads it to two digits before
	 * sending.
	 */
	private String currMonth = "";
	/**
	 * Last year and month seen, used only to decide which arrow to highlight when the month
	 * changes.
	 */
	private int displayYear=0,displayMonth=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_attendance);
		
		java.util.Calendar cal=java.util.Calendar.getInstance();
		Date date=new Date();
		cal.setTime(date);
		displayYear=cal.get(java.util.Calendar.YEAR);
		// java.util.Calendar.MONTH is zero-based, so 1 is added to match the 1-12 months reported
		// by the calendar view.
		displayMonth=cal.get(java.util.Calendar.MONTH)+1;
		
		// Order matters: initView creates the dialog, the calendar view and currMonth, which
		// initData and getData both use.
		initView();
		initData();
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_last:
			// Scrolling fires onMonthChange, which sets the arrows again and triggers getData.
			mCalendarView.scrollToPre();
			lastMonth.setBackground(getResources().getDrawable(R.mipmap.arrow_left_choose));
			nextMonth.setBackground(getResources().getDrawable(R.mipmap.arrow_rigth));
			break;
		case R.id.ll_next:
			mCalendarView.scrollToNext();
			lastMonth.setBackground(getResources().getDrawable(R.mipmap.arrow_left));
			nextMonth.setBackground(getResources().getDrawable(R.mipmap.arrow_rigth_choose));
			break;
		case R.id.tv_back:
			this.finish();
			break;
		}
	}

	@SuppressLint("NewApi")
	private void initData() {
		mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
			@Override
			public void onMonthChange(int year, int month) {
				time.setText(year + "年" + month + "月");
				currMonth = month + "";
				// A later year means the user moved forward, so the right arrow is highlighted. An
				// earlier year highlights the left arrow.
				if (displayYear < year) {
					lastMonth.setBackground(getResources().getDrawable(R.mipmap.arrow_left));
					nextMonth.setBackground(getResources().getDrawable(R.mipmap.arrow_rigth_choose));
					displayYear = year;
				} else if (displayYear > year) {
					lastMonth.setBackground(getResources().getDrawable(R.mipmap.arrow_left_choose));
					nextMonth.setBackground(getResources().getDrawable(R.mipmap.arrow_rigth));
					displayYear = year;
				} else {
					// Within the same year, an equal or later month counts as forward. For
					// example, if month 3 was shown and month 2 arrives, 3 <= 2 is false, so the
					// left arrow is highlighted.
					if (displayMonth <= month) {
						lastMonth.setBackground(getResources().getDrawable(R.mipmap.arrow_left));
						nextMonth.setBackground(getResources().getDrawable(R.mipmap.arrow_rigth_choose));
						displayMonth = month;
					} else {
						lastMonth.setBackground(getResources().getDrawable(R.mipmap.arrow_left_choose));
						nextMonth.setBackground(getResources().getDrawable(R.mipmap.arrow_rigth));
						displayMonth = month;
					}
				}
				getData();
			}
		});
		mCalendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Calendar calendar, boolean isClick) {
				String scheme = calendar.getScheme();
				if (Utils.isNotEmptyString(scheme)) {
					// The limit of -1 keeps trailing empty parts, so split[1] exists even when no
					// end time was recorded: "08:55," gives ["08:55", ""].
					String[] split = scheme.split(",", -1);
					tv_go_work.setText("上班时间: " + split[0]);
					tv_off_work.setText("下班时间: " + split[1]);
				} else {
					tv_go_work.setText("上班时间: 暂无记录");
					tv_off_work.setText("下班时间: 暂无记录");
				}
			}
		});
	}

	private void initView() {

		// Back can dismiss the dialog, but touching outside it cannot.
		dialog=new LoadingProgressDialog(this).createDialog();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		((TextView) findViewById(R.id.tv_title)).setText("我的考勤");
		tv_back = (TextView) findViewById(R.id.tv_back);
		ll_last = (LinearLayout) findViewById(R.id.ll_last);
		lastMonth = (ImageView) findViewById(R.id.lastMonth);
		ll_next = (LinearLayout) findViewById(R.id.ll_next);
		nextMonth = (ImageView) findViewById(R.id.nextMonth);
		mCalendarView = (CalendarView) findViewById(R.id.calendarView);
		tv_go_work = (TextView) findViewById(R.id.tv_go_work);
		tv_off_work = (TextView) findViewById(R.id.tv_off_work);
		time = (TextView) findViewById(R.id.time);
		time.setText(mCalendarView.getCurYear() + "年" + mCalendarView.getCurMonth() + "月");
		currMonth = mCalendarView.getCurMonth() + "";
		// The first colour is red and the other four share one colour.
		mCalendarView.setTextColor(getResources().getColor(R.color.red), getResources().getColor(R.color.color_484848),
				getResources().getColor(R.color.color_484848),
				getResources().getColor(R.color.color_484848),
				getResources().getColor(R.color.color_484848));

		ll_last.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		ll_next.setOnClickListener(this);
	}

	private Calendar getSchemeCalendar(int year, int month, int day, String scheme) {
		Calendar calendar = new Calendar();
		calendar.setYear(year);
		calendar.setMonth(month);
		calendar.setDay(day);
		calendar.setScheme(scheme);
		// Along with the scheme text, an empty Scheme entry is attached to each marked day.
		calendar.addScheme(new Calendar.Scheme());
		return calendar;
	}

	 /**
	 * 获取数据
	 */
	private void getData(){
		 Map<String, Object> map = new HashMap<>();
		 map.put("mobile", SharedPreferenceUtils.getStringValue(this,"user_phone"));
		 map.put("token", SharedPreferenceUtils.getStringValue(this,"token"));
		 map.put("year",mCalendarView.getCurYear() + "");
		 String curMonth = currMonth;
		 // Pads single-digit months, so "7" becomes "07", while "12" is sent as is.
		 if (curMonth.length() < 2) { // 如果当月是1~9月，date处理成"07","08"之类的
			 curMonth = "0" + curMonth;
		 }
		 map.put("month", curMonth);
		 RequestParams requestParams = Utils.formatUrlMap(CalendarActivity.this,map,false,false);
		 MyApplication.getClient().get("https://oa.example/Index/getMyAttenceRecord",requestParams,new JsonHttpResponseHandler(){
			 @Override
			 public void onStart() {
				 super.onStart();
				 // The check avoids calling show again while an earlier request is still running.
				 if (!dialog.isShowing()){
					 dialog.show();
				 }
				 Log.e("CalendarActivity","https://oa.example/Index/getMyAttenceRecord=======");
			 }
			 @Override
			 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				 super.onSuccess(statusCode, headers, response);
				 Log.e("CalendarActivity",response.toString());
				 int code= response.optInt("code");
				 String codeinfo = response.optString("codeinfo");
				 if (Bussiness.COMMON_SUCCESS == code){
					 JSONArray jsonArray = response.optJSONArray("records");
					 // Cleared before parsing so markers from a previous month are not carried
					 // into the new list. setSchemeDate is called only when at least one record
					 // arrived.
					 schemes.clear();
					 if (jsonArray.length() != 0){
						 for (int i = 0; i <jsonArray.length(); i++) {
							 JSONObject jsonObject = jsonArray.optJSONObject(i);
							 String day = jsonObject.optString("day");
							 String starttime = jsonObject.optString("starttime");
							 String endtime = jsonObject.optString("endtime");
							 // Joined with a comma so onDateSelected can split it back into the
							 // start and end times.
							 String scheme = starttime+","+endtime;
							 // The day is expected as yyyy-MM-dd. Its three parts are parsed as
							 // integers, so "07" becomes 7.
							 String[] split = day.split("-");
							 schemes.add(getSchemeCalendar(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2]), scheme));

							 String currentTime = Utils.getCurrentTime("yyyy-MM-dd");
							 // Compared as text with today's date in the same format. On a match,
							 // the labels show today's times without any tap.
							 if (day.equals(currentTime)){
								 tv_go_work.setText("上班时间: " + starttime);
								 tv_off_work.setText("下班时间: " + endtime);
							 }
						 }
						 mCalendarView.setSchemeDate(schemes);
					 }
				 }else if (Bussiness.COMMON_TOKEN_ERROR == code){
					 // On a token error the login screen is opened, the server message is shown,
					 // and this screen closes.
					 openLoginActivity();
					 Utils.showToast(codeinfo,CalendarActivity.this);
					 CalendarActivity.this.finish();
				 }else{
					 Utils.showToast(codeinfo,CalendarActivity.this);
				 }
			 }

			 @Override
			 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				 super.onFailure(statusCode, headers, throwable, errorResponse);
				 Log.e("CalendarActivity",throwable.toString());
				 Utils.showToast("链接超时，请重试",CalendarActivity.this);
			 }

			 @Override
			 public void onFinish() {
				 super.onFinish();
				 // Runs after both success and failure, so the dialog shown in onStart is always
				 // dismissed.
				 dialog.dismiss();
			 }
		 });
	 }
}
