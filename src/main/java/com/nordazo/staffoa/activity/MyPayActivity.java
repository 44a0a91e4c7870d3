/*
 * Shows the signed-in user's salary records for one year, with a yearly total and total tax.
 * onCreate sets the shared year field to the current year, builds the views and the year picker,
 * and then calls getData. Each getData call sends the stored phone, token and year. A success
 * response refills payList in place, fills the header and masks the ID card number. A token error
 * sends the user to login. Picking a year or pulling to refresh overwrites year and calls getData
 * again. Every request ends in onload, which resets the list's pull state and dismisses the
 * loading dialog.
 */
package com.nordazo.staffoa.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.adapter.MyPayAdapter;
import com.nordazo.staffoa.bean.MyPayInfo;
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;
import com.nordazo.staffoa.view.LoadingProgressDialog;
import com.nordazo.staffoa.view.listview.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的工资
 */
public class MyPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shown in each request's onStart and dismissed in its onFinish; the back key can cancel it,
     * but a touch outside cannot.
     */
    private LoadingProgressDialog dialog;

    private TextView tv_back, tv_user_name, tv_id_card, tv_year, tv_all_money, tv_tax_money;
    private LinearLayout ll_choose_year;

    /**
     * Empty-state panel, whose icon and text switch between the no-content case and the
     * network-failure case.
     */
    private LinearLayout ll_no;
    private ImageView iv_nowifi;
    private TextView tv_no_message;

    private XListView listView;

    /**
     * This same list object is handed to MyPayAdapter, so it is cleared and refilled rather than
     * replaced, and notifyDataSetChanged then shows the new rows.
     */
    private List<MyPayInfo> payList = new ArrayList<>();
    private MyPayAdapter myPayAdapter;

    private String name, IDCardNo, totalMoney, totalTax;
    /**
     * Four-digit year string sent as the "year" request parameter; written in onCreate and by the
     * picker, and read by getData.
     */
    private String year = "";

    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pay);
        // Splitting a "yyyy-MM-dd" string on '-' and taking index 0 leaves only the year digits.
        year = Utils.getCurrentTime("yyyy-MM-dd").split("-")[0];

        // initView must run before getData, because the request callbacks use dialog, ll_no,
        // listView and myPayAdapter created there.
        initView();
        initTimePicker();
        getData();
    }

    private void initView() {
        dialog = new LoadingProgressDialog(this).createDialog();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("我的工资");

        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        iv_nowifi = (ImageView) findViewById(R.id.iv_nowifi);
        tv_no_message = (TextView) findViewById(R.id.tv_no_message);

        listView = (XListView) findViewById(R.id.listView);

        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_id_card = (TextView) findViewById(R.id.tv_id_card);
        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_year.setText(year + "年");

        ll_choose_year = (LinearLayout) findViewById(R.id.ll_choose_year);

        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_all_money = (TextView) findViewById(R.id.tv_all_money);
        tv_tax_money = (TextView) findViewById(R.id.tv_tax_money);

        tv_back.setOnClickListener(this);
        ll_choose_year.setOnClickListener(this);

        // Load-more starts enabled, but onload turns it off once the first request finishes, so
        // afterwards only pull-to-refresh stays usable.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the same year; load-more is switched off until onload turns
                // pulling back to refresh-only.
                listView.setPullLoadEnable(false);
                getData();
            }

            @Override
            public void onLoadMore() {
                // Load-more sends no request; it only disables refresh.
                listView.setPullRefreshEnable(false);
            }
        });

        myPayAdapter = new MyPayAdapter(this, payList);
        listView.setAdapter(myPayAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_choose_year:
                // pvTime is built in initTimePicker during onCreate, so it exists before any click
                // can arrive.
                pvTime.show();
                break;

            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void initTimePicker() {
        //控制时间范围
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // Lower bound of the selectable range; endDate keeps the current time, so no year after
        // the current one can be picked.
        startDate.set(2018, 1, 1);
        Calendar endDate = Calendar.getInstance();
        //时间选择器
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v)
            {
                // Only the year column is shown, so only the chosen date's year is kept; it is
                // stored before getData, which reads the field.
                year = Utils.getTime(date, "yyyy");
                tv_year.setText(year + "年");
                getData();
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date)
            {
            }
        }).setType(new boolean[]{true, false, false, false, false, false})// 只显示年
                .setCancelColor(getResources().getColor(R.color.color_666666))//取消按钮文字颜色
                .setSubmitColor(getResources().getColor(R.color.red))//确定按钮文字颜色
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .isDialog(false)
                .build();

        // The null checks let this run only when the picker has a dialog; the container is then
        // stretched to full width at the bottom with no side margins.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null)
            {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }

    private void getData() {
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("mobile", SharedPreferenceUtils.getStringValue(this, "user_phone"));
        urlParams.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
        urlParams.put("year", year);

        // Converts the map into the RequestParams sent with the GET request.
        final RequestParams requestParams = Utils.formatUrlMap(this, urlParams, false, false);
        MyApplication.getClient().get("https://payroll.example/Index/getMySalaryData", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The check avoids calling show again when a new request starts while the dialog
                // is still up.
                if (!dialog.isShowing())
                    dialog.show();

                // The panel is hidden while loading; onSuccess and onFailure decide whether to
                // show it again.
                ll_no.setVisibility(View.GONE);
                Log.e("MyPayActivity", "https://payroll.example/Index/getMySalaryData");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // the response holds the full ID card number and the salaries, so only the code is logged
                Log.e("MyPayActivity", "code=" + response.optInt("code"));

                int code = response.optInt("code");
                String codeinfo = response.optString("codeinfo");
                if (Bussiness.COMMON_SUCCESS == code) {
                    name = response.optString("name");
                    IDCardNo = response.optString("IDCardNo");
                    totalMoney = response.optString("totalMoney");
                    totalTax = response.optString("totalTax");

                    // Clearing first keeps rows of a previously chosen year from mixing in; if
                    // "list" is missing or empty, payList stays empty.
                    payList.clear();
                    JSONArray jsonArray = response.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // org.json's optString returns an empty string for a missing key, so
                            // absent fields become "" rather than null.
                            JSONObject rJSONObject = jsonArray.optJSONObject(i);
                            MyPayInfo myPayInfo = new MyPayInfo();
                            myPayInfo.setBasicPay(rJSONObject.optString("basicPay"));
                            myPayInfo.setMeritPay(rJSONObject.optString("meritPay"));
                            myPayInfo.setTax(rJSONObject.optString("tax"));
                            myPayInfo.setTime(rJSONObject.optString("time"));
                            payList.add(myPayInfo);
                        }
                    }
                    myPayAdapter.notifyDataSetChanged();

                    if (Utils.isNotEmptyString(name)) {
                        tv_user_name.setText(name);
                    } else {
                        tv_user_name.setText("");
                    }

                    if (Utils.isNotEmptyString(IDCardNo)) {
                        // Keeps the first 5 and last 2 characters with 11 fixed asterisks between
                        // them; an 18-character number still shows 18 characters (5 + 11 + 2).
                        String start = IDCardNo.substring(0, 5);
                        String end = IDCardNo.substring(IDCardNo.length() - 2, IDCardNo.length());
                        tv_id_card.setText(start + "***********" + end);
                    } else {
                        tv_id_card.setText("");
                    }

                    // Totals are parsed as double and shown with two decimals, so "1234.5" is
                    // displayed as 1234.50.
                    tv_all_money.setText("收入额：" + String.format("%.2f", Double.parseDouble(totalMoney)));
                    tv_tax_money.setText("实际缴税：" + String.format("%.2f", Double.parseDouble(totalTax)));
                } else if (Bussiness.COMMON_TOKEN_ERROR == code) {
                    // On a token error the login screen is opened, the server message is shown,
                    // and this screen finishes so it is not left behind login.
                    openLoginActivity();
                    Utils.showToast(codeinfo, MyPayActivity.this);
                    finish();
                } else {
                    Utils.showToast(codeinfo, MyPayActivity.this);
                }

                // Runs for every response code, so any response that leaves payList empty shows
                // the no-content panel.
                if (payList.size() == 0) {
                    iv_nowifi.setImageDrawable(getResources().getDrawable(R.mipmap.no_content));
                    tv_no_message.setText("您还没有此类内容哦");
                    ll_no.setVisibility(View.VISIBLE);
                } else {
                    ll_no.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("MyPayActivity", throwable.toString());

                Utils.showToast("链接超时，请重试", MyPayActivity.this);
                // After a failure, rows from an earlier successful load stay in the list; the
                // network panel appears only when there are none.
                if (payList.size() == 0) {
                    iv_nowifi.setImageDrawable(getResources().getDrawable(R.mipmap.no_wifi));
                    tv_no_message.setText("网络状态待提升，请刷新重试");
                    ll_no.setVisibility(View.VISIBLE);
                } else {
                    ll_no.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the pull header is reset and the
                // dialog dismissed in either case.
                onload();
                dialog.dismiss();
            }
        });
    }

    private void onload() {
        // Month and day without leading zeros, plus 24-hour time, shown as the list's last refresh
        // time.
        SimpleDateFormat df = new SimpleDateFormat("M月d日 HH:mm");// 设置日期格式
        String nowTime = df.format(new Date(System.currentTimeMillis()));
        listView.setRefreshTime(nowTime);
        // Leaves only pull-to-refresh enabled after every request, undoing whatever onRefresh or
        // onLoadMore switched off.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
