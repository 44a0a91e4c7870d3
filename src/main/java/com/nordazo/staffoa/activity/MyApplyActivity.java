/*
 * Shows the signed-in user's expense claims for one month, with totals for claims in process and
 * processed, and lets the user pick another month, start a new claim, edit one or cancel one.
 * getData fetches the month named by yearRequest and monthRequest, refills the list that the
 * adapter shares, and switches an empty or offline placeholder on or off. It runs on start, on
 * every resume, after a month is picked, on pull-to-refresh and after a cancel succeeds. Create,
 * edit and cancel first go through getMessage, which fetches the user's isupload flag again and
 * only proceeds when it is "0". A cancel also needs a confirmation from AlertActivity, and that
 * result triggers delete.
 */
package com.nordazo.staffoa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.adapter.MyApplyAdapter;
import com.nordazo.staffoa.bean.MyApplyInfo;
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

public class MyApplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is the same instance handed to MyApplyAdapter, so it is cleared and refilled in place
     * and then followed by notifyDataSetChanged. Assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<MyApplyInfo> mList = new ArrayList<>();
    private TextView tv_back, tv_choose_date, tv_new_apply, tv_apply_no, tv_apply_yes;
    private LinearLayout ll_no;
    private ImageView iv_nowifi;
    private MyApplyAdapter myApplyAdapter;
    private XListView listView;
    /**
     * year and month hold the picker's month in Calendar's zero-based form. yearRequest and
     * monthRequest hold the month sent to the server, counted from one and padded to two digits by
     * getData. Both pairs default to the month before the current one.
     */
    private String year = "", month = "", yearRequest = "", monthRequest = "";
    private String expenseProcessing, expenseProcessed, expenseUpload;
    private TimePickerView pvTime;
    private TextView tv_no_message;
    private LoadingProgressDialog dialog;
    /**
     * Holds the last isupload value from the server. getMessage compares it with "0" to decide
     * whether a create, edit or cancel may proceed.
     */
    private String isUpload = "";
    /**
     * Action codes passed to getMessage to choose which branch runs once the flag comes back.
     */
    private int create = 1, edit = 2, delete = 3;
    /**
     * Index into mList of the row awaiting cancel confirmation, read back in onActivityResult.
     */
    private int postion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apply);
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        year = ca.get(Calendar.YEAR) + "";//获取年份
        // Calendar.MONTH is zero-based, so subtracting one and wrapping gives the previous month
        // in picker form. In May MONTH is 4 and month becomes "3". In January MONTH is 0, so year
        // drops by one and month becomes "11", which is December.
        month = ca.get(Calendar.MONTH) + "";//获取月份
        if (Integer.valueOf(month) - 1 < 0) {
            year = (Integer.valueOf(year) - 1) + "";
            month = "11";
        } else {
            month = String.valueOf(Integer.parseInt(month) - 1);
        }
        yearRequest = ca.get(Calendar.YEAR) + "";//获取年份
        // The raw zero-based value already equals the previous month counted from one, so it is
        // kept as is except in January, when 0 becomes "12" of the previous year. In May it stays
        // "4", which getData pads to "04".
        monthRequest = ca.get(Calendar.MONTH) + "";//获取月份
        if (Integer.valueOf(monthRequest) - 1 < 0) {
            yearRequest = (Integer.valueOf(yearRequest) - 1) + "";
            monthRequest = "12";
        }
        // Views and the picker must exist before getData runs, because its callbacks use dialog,
        // the adapter and the placeholder views.
        initView();
        initTimePicker();
        getData();
    }

    private void initView() {
        dialog = new LoadingProgressDialog(this).createDialog();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        ll_no = findViewById(R.id.ll_no);
        iv_nowifi = findViewById(R.id.iv_nowifi);
        tv_no_message = findViewById(R.id.tv_no_message);
        tv_back = findViewById(R.id.tv_back);
        tv_choose_date = findViewById(R.id.tv_choose_date);
        tv_new_apply = findViewById(R.id.tv_new_apply);
        tv_apply_no = findViewById(R.id.tv_apply_no);
        tv_apply_yes = findViewById(R.id.tv_apply_yes);
        listView = findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        //能够拉动
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched off while a refresh runs. onload switches refresh back on
                // and leaves load-more off when the request ends.
                listView.setPullLoadEnable(false);
                getData();
            }

            @Override
            public void onLoadMore() {
                // Only disables pull-to-refresh; no further page is requested here, and onload
                // restores the pull states when the next getData finishes.
                listView.setPullRefreshEnable(false);
            }
        });
        myApplyAdapter = new MyApplyAdapter(this, mList);
        listView.setAdapter(myApplyAdapter);
        // Row buttons don't act directly. They pass the row position to getMessage, which checks
        // the upload flag and the row status first.
        myApplyAdapter.setOnEditClickListener(new MyApplyAdapter.OnEditButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                getMessage(edit, pos);
            }
        });
        myApplyAdapter.setOnDeleteClickListener(new MyApplyAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                getMessage(delete, pos);
            }
        });
        tv_back.setOnClickListener(this);
        tv_choose_date.setOnClickListener(this);
        tv_new_apply.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 belongs to the AlertActivity confirmation started by getMessage, and
        // RESULT_OK means the user confirmed. The item is read from mList at the saved postion, so
        // the list must still match the one the user tapped.
        if (resultCode == RESULT_OK && requestCode == 0) {
            delete(mList.get(postion).getInvoiceId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_choose_date:
                pvTime.show();
                break;
            case R.id.tv_new_apply:
                // A new claim has no row, so 0 is passed; the create branch never reads the
                // position.
                getMessage(create, 0);
                break;
        }

    }

    private void initTimePicker() {
        //控制时间范围
        Calendar selectedDate = Calendar.getInstance();
        // The default selection and the upper bound are both the previous month, so the current
        // month can't be chosen, while the lower bound is a fixed starting month. month is already
        // zero-based, which matches Calendar.set.
        selectedDate.set(Integer.parseInt(year), Integer.parseInt(month), 1);
        Calendar startDate = Calendar.getInstance();
        startDate.set(2018, 3, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(Integer.parseInt(year), Integer.parseInt(month), 1);
        //时间选择器
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The picked date is formatted with the yyyy-MM pattern and split on the dash into
                // year and month strings. The list for that month is then loaded.
                String[] spit = Utils.getTime(date, "yyyy-MM").split("-");
                yearRequest = spit[0];
                monthRequest = spit[1];
                getData();
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelColor(getResources().getColor(R.color.color_666666))
                .setSubmitColor(getResources().getColor(R.color.red))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .isDialog(false)
                .build();

        // The restyling applies only when the picker supplies a dialog. Its container is stretched
        // to full width at the bottom, and its window gets a slide animation and bottom gravity.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.FILL_PARENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }

    private void getData() {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", SharedPreferenceUtils.getStringValue(this, "user_phone"));
        map.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
        map.put("year", yearRequest);
        // Pads a single-digit month, so "4" becomes "04". The field itself changes, so later calls
        // see the padded value.
        if (monthRequest.length() < 2){
            monthRequest = "0"+monthRequest;
        }
        map.put("month", monthRequest);
        final RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);
        MyApplication.getClient().get("https://oa-server.example/Invoice/getMyExpensesData", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // All requests share one loading dialog. It is shown only if it isn't already
                // visible, and onFinish dismisses it.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                // The placeholder is hidden while loading and decided again once the response
                // arrives.
                ll_no.setVisibility(View.GONE);
                Log.e("MyApplyActivity", "https://oa-server.example/Index/getMySalaryData=======");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                Log.e("MyApplyActivity", jsonObject.toString());
                int code = jsonObject.optInt("code");
                String codeinfo = jsonObject.optString("codeinfo");
                if (Bussiness.COMMON_SUCCESS == code) {
                    // A missing or empty total falls back to "0.00", so parseDouble below never
                    // sees an empty string. The totals are then shown with two decimals, so "12.5"
                    // becomes "12.50".
                    if (Utils.isNotEmptyString(jsonObject.optString("expenseProcessing")))
                        expenseProcessing = jsonObject.optString("expenseProcessing");
                    else
                        expenseProcessing = "0.00";
                    if (Utils.isNotEmptyString(jsonObject.optString("expenseProcessed")))
                        expenseProcessed = jsonObject.optString("expenseProcessed");
                    else
                        expenseProcessed = "0.00";
                    if (Utils.isNotEmptyString(jsonObject.optString("expenseUpload")))
                        expenseUpload = jsonObject.optString("expenseUpload");
                    else
                        expenseUpload = "0.00";
                    tv_apply_no.setText(String.format("%.2f", Double.parseDouble(expenseProcessing)));
                    tv_apply_yes.setText(String.format("%.2f", Double.parseDouble(expenseProcessed)));
                    // The flag is also kept from the list response, but getMessage fetches it
                    // again before any action.
                    isUpload = jsonObject.optString("isupload");
                    final JSONArray jsonArray = jsonObject.optJSONArray("list");
                    // Clearing before the loop replaces the rows instead of appending to them, so
                    // each load shows exactly one month.
                    mList.clear();
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject rJSONObject = jsonArray.optJSONObject(i);
                            MyApplyInfo myApplyInfo = new MyApplyInfo();
                            myApplyInfo.setType(rJSONObject.optString("type"));
                            // An empty amount is shown as "0.00" so the row never displays a blank
                            // sum.
                            if (Utils.isNotEmptyString(rJSONObject.optString("money")))
                                myApplyInfo.setMoney(rJSONObject.optString("money"));
                            else
                                myApplyInfo.setMoney("0.00");
                            // getMessage blocks edit and cancel when this status is 1 or 2.
                            myApplyInfo.setStatus(rJSONObject.optInt("status"));
                            myApplyInfo.setTime(rJSONObject.optString("time"));
                            myApplyInfo.setName(rJSONObject.optString("name"));
                            myApplyInfo.setInvoiceId(rJSONObject.optString("invoiceId"));
                            myApplyInfo.setReceipturl(rJSONObject.optString("receipturl"));
                            myApplyInfo.setStarttime(rJSONObject.optString("starttime"));
                            myApplyInfo.setEndtime(rJSONObject.optString("endtime"));
                            myApplyInfo.setReason(rJSONObject.optString("reason"));
                            myApplyInfo.setExplain(rJSONObject.optString("explain"));
                            mList.add(myApplyInfo);
                        }
                    }
                    myApplyAdapter.notifyDataSetChanged();
                } else if (Bussiness.COMMON_TOKEN_ERROR == code) {
                    openLoginActivity();
                    Utils.showToast(codeinfo, MyApplyActivity.this);
                    finish();
                } else {
                    Utils.showToast(codeinfo, MyApplyActivity.this);
                }
                // This runs for every response code. On a non-success code the list keeps its
                // earlier rows, so the no-content placeholder appears only when the list is empty.
                if (mList.size() == 0) {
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
                Log.e("MyApplyActivity", throwable.toString());
                Utils.showToast("连接超时，请重试", MyApplyActivity.this);
                // A failed request shows the offline placeholder only when nothing is listed, so
                // earlier rows stay visible after a timeout.
                if (mList.size() == 0) {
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
                // onload runs after both success and failure. It stops the pull header and resets
                // the pull states before the dialog closes.
                onload();
                dialog.dismiss();
            }
        });
    }

    /**
     * Cancels the claim with the given id. On success it reloads the current month through
     * getData.
     */
    private void delete(String id) {
        // The dialog is shown here because this handler's onStart does nothing beyond the super
        // call.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("itemid", id);
        map.put("mobile", SharedPreferenceUtils.getStringValue(this, "user_phone"));
        map.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
        final RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);
        MyApplication.getClient().post("https://oa-server.example//Invoice/cancelExpense", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                int code = jsonObject.optInt("code");
                String codeinfo = jsonObject.optString("codeinfo");
                if (Bussiness.COMMON_SUCCESS == code) {
                    Toast.makeText(MyApplyActivity.this, "撤销成功", Toast.LENGTH_SHORT).show();
                    // Reloading brings back the month's list and totals from the server after the
                    // cancel.
                    getData();
                } else if (Bussiness.COMMON_TOKEN_ERROR == code) {
                    openLoginActivity();
                    Utils.showToast(codeinfo, MyApplyActivity.this);
                    finish();
                } else {
                    Utils.showToast(codeinfo, MyApplyActivity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.showToast("连接超时，请重试", MyApplyActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the user's profile only to refresh isupload, then runs the action chosen by type.
     * Create opens ExpenseSubmitActivity in create mode; edit opens it with the row, its type and
     * its id; delete asks AlertActivity for confirmation. A flag other than "0", or a row status
     * of 1 or 2 for edit or delete, shows a toast instead.
     */
    private void getMessage(final int type, final int pos) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", SharedPreferenceUtils.getStringValue(this, "user_phone"));
        map.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
        final RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);
        MyApplication.getClient().get("https://oa-server.example/Login/getPersenalInfo", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                int code = jsonObject.optInt("code");
                // Unlike the other responses here, this message is read from msg rather than
                // codeinfo.
                String codeinfo = jsonObject.optString("msg");
                Log.e("getMessage", jsonObject.toString());
                if (Bussiness.COMMON_SUCCESS == code) {
                    isUpload = jsonObject.optString("isupload");
                    if (type == create) {
                        if (isUpload.equals("0")) {
                            Intent muApplyIntent = new Intent(MyApplyActivity.this, ExpenseSubmitActivity.class);
                            muApplyIntent.putExtra("mode", "create");
                            startActivity(muApplyIntent);
                        } else {
                            Toast.makeText(MyApplyActivity.this, "发票审核中，暂不能新建发票报销信息", Toast.LENGTH_SHORT).show();
                        }
                    } else if (type == edit) {
                        if (isUpload.equals("0")) {
                            // Rows with status 1 or 2 can't be edited even when the flag allows
                            // it.
                            if (mList.get(pos).getStatus() == 1 || mList.get(pos).getStatus() == 2) {
                                Toast.makeText(MyApplyActivity.this, "发票审核中，暂不能编辑发票报销信息", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent i = new Intent(MyApplyActivity.this, ExpenseSubmitActivity.class);
                                i.putExtra("data", mList.get(pos));
                                i.putExtra("mode", "edit");
                                i.putExtra("type", mList.get(pos).getType());
                                i.putExtra("itemid", mList.get(pos).getInvoiceId());
                                startActivity(i);
                            }
                        } else {
                            Toast.makeText(MyApplyActivity.this, "发票审核中，暂不能编辑发票报销信息", Toast.LENGTH_SHORT).show();
                        }
                    } else if (type == delete) {
                        if (isUpload.equals("0")) {
                            if (mList.get(pos).getStatus() == 1 || mList.get(pos).getStatus() == 2) {
                                Toast.makeText(MyApplyActivity.this, "发票审核中，暂不能撤销发票报销信息", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent i = new Intent(MyApplyActivity.this, AlertActivity.class);
                                i.putExtra("type", Bussiness.DIALOG_CANCLE);
                                // postion is saved for onActivityResult. The result is delivered
                                // later, so storing it after the start call still happens before
                                // it is read.
                                startActivityForResult(i, 0);
                                postion = pos;
                            }
                        } else {
                            Toast.makeText(MyApplyActivity.this, "发票审核中，暂不能撤销发票报销信息", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (Bussiness.COMMON_TOKEN_ERROR == code) {
                    openLoginActivity();
                    Utils.showToast(codeinfo, MyApplyActivity.this);
                    finish();
                } else {
                    Utils.showToast(codeinfo, MyApplyActivity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.showToast("网络连接超时，请重试", MyApplyActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    private void onload() {
        // Formats the refresh time as month, day and 24-hour time for the pull header.
        SimpleDateFormat df = new SimpleDateFormat("M月d日 HH:mm");
        final String nowTime = df.format(new Date(System.currentTimeMillis()));
        listView.setRefreshTime(nowTime);
        //不能使用
        listView.setPullLoadEnable(false);
        //能够拉动
        listView.setPullRefreshEnable(true);
        // Both stop calls are made so that whichever gesture started the load is ended.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the front, for example after
        // ExpenseSubmitActivity closes, so new or edited claims appear. onResume also follows
        // onCreate, so the first load is requested twice.
        getData();
    }
}
