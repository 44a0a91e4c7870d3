/*
 * Collects one person's sign-up details for a meeting and submits them to the server. onCreate
 * reads the meeting id, title and fee from the launching Intent, then wires the form and builds
 * the arrival-time picker. Tapping submit checks the fields in a fixed order, then opens
 * AlertActivity with request code 0. Only a RESULT_OK from that screen reaches submitInfo, which
 * posts the form. A successful reply leads to PayActivity when the fee is positive, and to
 * MeetingActivity otherwise.
 */
package com.nordazo.staffoa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.IDCard;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;
import com.nordazo.staffoa.view.LoadingProgressDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One click handler serves the back button, submit, both sex options, the arrival-time field and
 * the area field, switching on the view id.
 */
public class MeetingSignSubmitActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_back;
    private Button btn_submit;
    private LinearLayout sex_boy;
    private LinearLayout sex_girl;
    private ImageView iv_boy;
    private ImageView iv_girl;
    /**
     * Starts as "男" to match the default selection, and is replaced only by the sex_boy and
     * sex_girl taps. It is sent as-is in the "sex" parameter.
     */
    private String sex = "男";
    private EditText et_name;
    private EditText et_phone;
    private TextView et_home_area;
    private EditText et_id_card;
    private EditText et_share_name;
    private EditText et_share_phone;
    private TextView et_arrivals_time;
    private EditText et_family;
    private EditText et_family_leader;
    /**
     * msgid, title and money come from the launching Intent. msgid identifies the meeting on the
     * server, and title and money are only passed on to the next screen after a successful submit.
     */
    private String msgid;
    private LoadingProgressDialog dialog;
    private TimePickerView pvTime;
    /**
     * Seeded with today's date in onCreate and overwritten by the picker. submitInfo reads the
     * text view rather than this field, so this value is never posted.
     */
    private String arrivalsTime = "";

    private String title;
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_sign_submit);

        msgid = getIntent().getStringExtra("msgid");
        title = getIntent().getStringExtra("title");
        money = getIntent().getStringExtra("money");
        // Uses a date-only pattern, while the picker writes "yyyy-MM-dd HH:mm". The two formats
        // can therefore differ, for example "2024-05-01" versus "2024-05-01 09:30".
        arrivalsTime = Utils.getCurrentTime("yyyy-MM-dd");

        initView();

        // Must run after initView, because the picker callback writes into et_arrivals_time, which
        // initView looks up.
        initTimePicker();
    }

    private void initView(){

        // The same loading dialog is shown in the request's onStart and dismissed in onFinish. It
        // can be cancelled with the back key but not by touching outside it.
        dialog = new LoadingProgressDialog(this).createDialog();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        //初始化titlebar
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我要报名");
        tv_back = (TextView) findViewById(R.id.tv_back);

        btn_submit = (Button) findViewById(R.id.btn_submit);

        sex_boy = (LinearLayout) findViewById(R.id.sex_boy);
        sex_girl = (LinearLayout) findViewById(R.id.sex_girl);
        iv_boy = (ImageView) findViewById(R.id.iv_boy);
        iv_girl = (ImageView) findViewById(R.id.iv_girl);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        // A TextView rather than an EditText: the area is only filled from
        // SelectProvinceActivity's result (request code 1), not typed in.
        et_home_area = (TextView) findViewById(R.id.et_home_area);
        et_id_card = (EditText) findViewById(R.id.et_id_card);
        et_share_name = (EditText) findViewById(R.id.et_share_name);
        et_share_phone = (EditText) findViewById(R.id.et_share_phone);
        et_arrivals_time = (TextView) findViewById(R.id.et_arrivals_time);
        et_family = (EditText) findViewById(R.id.et_family);
        et_family_leader = (EditText) findViewById(R.id.et_family_leader);

        //监听
        tv_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        sex_boy.setOnClickListener(this);
        sex_girl.setOnClickListener(this);
        et_arrivals_time.setOnClickListener(this);
        // Tapping the arrival-time or area text opens a picker screen instead of a keyboard.
        et_home_area.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.tv_back:

                finish();

                break;
            // Checks run top to bottom, and each failure shows a toast and breaks out of the
            // switch, so only the first problem is reported. The family-leader field is never
            // checked and may be sent empty.
            case R.id.btn_submit:

                //校验报名信息

                if (!Utils.isNotEmptyString(et_name.getText().toString())) {
                    Utils.showToast("请输入姓名", this);
                    break;
                }

                if (!Utils.isNotEmptyString(et_phone.getText().toString())) {
                    Utils.showToast("请输入手机号码", this);
                    break;
                }

                // Format check after the empty check. For example, an empty number gets "请输入手机号码",
                // while a non-empty but malformed one gets "请输入正确手机号".
                if (!Utils.isChinaPhoneLegal(et_phone.getText().toString())) {
                    Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (!Utils.isNotEmptyString(et_home_area.getText().toString())) {
                    Utils.showToast("请输入归属地区", this);
                    break;
                }

                // IDCard.IDCardValidate declares ParseException. A break inside this try still
                // leaves the whole switch, so an invalid ID stops the submit here.
                try {
                    if (!Utils.isNotEmptyString(et_id_card.getText().toString())) {
                        Utils.showToast("请输入身份证号", this);
                        break;
                    } else {
                        if (!IDCard.IDCardValidate(et_id_card.getText().toString())) {
                            Utils.showToast("请输入正确的身份证号", this);
                            break;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (!Utils.isNotEmptyString(et_share_name.getText().toString())) {
                    Utils.showToast("请输入分享人姓名", this);
                    break;
                }

                if (!Utils.isNotEmptyString(et_share_phone.getText().toString())) {
                    Utils.showToast("请输入分享人电话", this);
                    break;
                }

                if (!Utils.isChinaPhoneLegal(et_share_phone.getText().toString())) {
                    Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (!Utils.isNotEmptyString(et_arrivals_time.getText().toString())) {
                    Utils.showToast("请输入到达时间", this);
                    break;
                }

                if (!Utils.isNotEmptyString(et_family.getText().toString())) {
                    Toast.makeText(this, "请输入民族", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Passing every check does not send anything yet. AlertActivity is opened as a
                // confirmation with request code 0, and onActivityResult submits only on
                // RESULT_OK.
                Intent i = new Intent();
                i.setClass(this, AlertActivity.class);
                i.putExtra("type", Bussiness.DIALOG_MEETTING);
                startActivityForResult(i, 0);

                break;
            case R.id.sex_boy:

                // Updates the value that will be sent and swaps the red and gray dot drawables so
                // exactly one option looks selected.
                sex = "男";
                iv_boy.setBackground(getResources().getDrawable(R.drawable.sex_point_red));
                iv_girl.setBackground(getResources().getDrawable(R.drawable.sex_point_gray));

                break;
            case R.id.sex_girl:

                sex = "女";
                iv_boy.setBackground(getResources().getDrawable(R.drawable.sex_point_gray));
                iv_girl.setBackground(getResources().getDrawable(R.drawable.sex_point_red));

                break;
            case R.id.et_arrivals_time:

                // pvTime is built once in onCreate and reused, so reopening it keeps the picker's
                // last position.
                pvTime.show();

                break;

            case R.id.et_home_area:

                startActivityForResult(new Intent(this, SelectProvinceActivity.class), 1);

                break;

            default:
                break;
        }

    }

    /**
     * Builds the arrival-time picker. It shows year, month, day, hour and minute, with no seconds.
     * It starts at the current time, and its range begins now with null passed as the end, so
     * there is no upper bound. endDate is created but not passed to the builder.
     */
    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        //时间选择器
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                //先判断选择的时间是否大于当前时间

                Calendar calendar = Calendar.getInstance();
                Date currentTime = calendar.getTime();

                // Rejects any moment at or before now, leaving the field unchanged. For example,
                // at 10:30 a pick of 09:00 today shows a toast, while 11:00 today is accepted and
                // shown as "yyyy-MM-dd 11:00".
                if (date.getTime() <= currentTime.getTime()){
                    Utils.showToast("你选择的时间小于当前时间，请重新选择", MeetingSignSubmitActivity.this);
                } else {
                    arrivalsTime = Utils.getTime(date, "yyyy-MM-dd HH:mm");
                    et_arrivals_time.setText(arrivalsTime);
                }

            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .setType(new boolean[]{true, true, true, true, true, false})// 显示年月日时分
                .setCancelColor(getResources().getColor(R.color.color_666666))
                .setSubmitColor(getResources().getColor(R.color.red))
                .setDate(selectedDate)
                .setRangDate(startDate, null)
                .isDialog(false)//是否显示为对话框样式
                .build();

        // getDialog is consulted, but the builder was told isDialog(false). The bottom-anchored
        // layout and slide animation below therefore apply only if a dialog exists.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            // Full width, content height, gravity BOTTOM, zero side margins: the dialog container
            // spans the screen edge to edge at the bottom.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 is the confirmation screen, and only its OK result sends the form. Backing out
        // of it leaves the form untouched.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            submitInfo();
        }

        // Request 1 is the province selector. The address is applied whenever data comes back,
        // whatever the result code.
        if (1 == requestCode && null != data){

            String address = data.getStringExtra("address");

            et_home_area.setText(address);
        }

    }

    /**
     * Sends the form in one POST. The account's phone and token come from SharedPreferences and
     * the other values are read from the views at send time. The dialog is shown in onStart and
     * always dismissed in onFinish.
     */
    private void submitInfo(){

        Map<String, Object> map = new HashMap();
        map.put("mobile", SharedPreferenceUtils.getStringValue(this,"user_phone"));
        map.put("token", SharedPreferenceUtils.getStringValue(this,"token"));
        map.put("msgid", msgid);
        map.put("name", et_name.getText().toString());
        map.put("joinmobile", et_phone.getText().toString());
        map.put("address", et_home_area.getText().toString());
        map.put("IDCardNo", et_id_card.getText().toString());
        map.put("sex", sex);
        map.put("supername", et_share_name.getText().toString());
        map.put("supermobile", et_share_phone.getText().toString());
        map.put("arrivetime", et_arrivals_time.getText().toString());
        map.put("nation", et_family.getText().toString());
        map.put("leader", et_family_leader.getText().toString());

        // Both boolean flags are passed as false, and the returned RequestParams is what the
        // client posts.
        final RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);

        MyApplication.getClient().post("https://staffoa.example/Message/JoinMeeting", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                Log.e("MeetingSignSubmit", "https://staffoa.example/Message/JoinMeeting");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                Log.e("MeetingSignSubmit", jsonObject.toString());
                int code = jsonObject.optInt("code");
                String codeinfo = jsonObject.optString("codeinfo");
                // Only COMMON_SUCCESS moves on. COMMON_TOKEN_ERROR opens the login screen and
                // closes this one, and any other code just shows the server's codeinfo.
                if (Bussiness.COMMON_SUCCESS == code){

                    //跳转到收银台

                    String singupid = jsonObject.optString("signupid");

                    Log.e("MeetingSignSubmit", "money=" + money);

                    // money is parsed as a float. For example, "0" or "0.00" skips payment and
                    // opens MeetingActivity, while "50" opens PayActivity with the server's
                    // signupid under the extra key "singupid". This screen is not finished in
                    // either case.
                    if (Float.valueOf(money) > 0) {
                        Intent intent = new Intent(MeetingSignSubmitActivity.this, PayActivity.class);
                        intent.putExtra("money", money);
                        intent.putExtra("singupid", singupid);
                        intent.putExtra("title", title);
                        intent.putExtra("name", et_name.getText().toString());
                        intent.putExtra("phone", et_phone.getText().toString());
                        startActivity(intent);
                    } else {
                        //跳到报名成功界面
                        Intent intent = new Intent(MeetingSignSubmitActivity.this, MeetingActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("name", et_name.getText().toString());
                        intent.putExtra("phone", et_phone.getText().toString());
                        startActivity(intent);
                    }

                } else if (Bussiness.COMMON_TOKEN_ERROR == code){
                    // Opens the login screen and closes this one, so returning from login does not
                    // land back on a form bound to an expired token.
                    openLoginActivity();
                    Utils.showToast(codeinfo, MeetingSignSubmitActivity.this);
                    finish();
                } else {
                    Utils.showToast(codeinfo, MeetingSignSubmitActivity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Any transport or HTTP failure gets the same retry toast. The form keeps its
                // contents, so the user can submit again.
                Log.e("MeetingSignSubmit", throwable.toString());
                Utils.showToast("连接超时，请重试", MeetingSignSubmitActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Runs after both success and failure, so the loading dialog never stays open once
                // the request ends.
                dialog.dismiss();
            }
        });

    }

}
