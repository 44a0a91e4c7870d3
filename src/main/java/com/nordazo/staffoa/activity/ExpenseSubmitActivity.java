/*
 * Builds the expense claim form: the user picks one of four claim types, enters an amount, a name,
 * a time range and a reason, and attaches photos to up to twelve image slots that are shown or
 * hidden by type. Each slot keeps a static list of server paths and a parallel static list of
 * bitmaps, and index 0 of both is an add-button placeholder. Uploads append a path and a thumbnail
 * at the same index, and confirmed deletes remove both entries at that index. onCreate builds the
 * lists and adapters, initView wires them and fills them through generateData, and onResume
 * refreshes the claimable limit through getData. checkAndSubmit validates against that limit and
 * the slot sizes, then submit posts the fields together with a JSON map of joined paths.
 */
package com.nordazo.staffoa.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.adapter.ImagelistAdapter;
import com.nordazo.staffoa.bean.MyApplyInfo;
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;
import com.nordazo.staffoa.view.CustomGridView;
import com.nordazo.staffoa.view.LoadingProgressDialog;
import com.nordazo.staffoa.view.photocrop.SelectPicturePopupWindow;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起报销界面
 */
public class ExpenseSubmitActivity extends BaseActivity implements View.OnClickListener, SelectPicturePopupWindow.OnSelectedListener,
        SelectExpenseTypePopwindow.OnSelectedListener {

    //获取到的图片列表
    private static ArrayList<ImageItem> images;
    private TextView tv_back;           //返回
    private TextView tv_save;           //提交
    private TextView tv_select;         //选择报销类型
    private TextView tv_content;        //费用内容类型
    private TextView tv_information;    //发票信息填写
    private TextView tv_starttime;      //开始时间
    private TextView tv_endtime;        //结束时间
    private TextView tv_expense_money;  //可报销额度
    private EditText et_expense_money;  //报销金额
    private EditText et_name;           //姓名
    private EditText et_content;           //费用内容
    private TextView tv_upload_introduction;    //审批单示例图片
    private CustomGridView gv_receipt;          //发票图片列表 所有类型均有
    private LinearLayout ll_meeting;            //会议布局器
    private CustomGridView gv_meeting1;         //会议
    private CustomGridView gv_meeting2;
    private CustomGridView gv_meeting3;
    private CustomGridView gv_meeting4;
    private CustomGridView gv_meeting5;
    private LinearLayout ll_ad;                 //广告布局器
    private CustomGridView gv_ad1;              //广告
    private CustomGridView gv_ad2;
    private CustomGridView gv_ad3;
    private LinearLayout ll_promote;            //推广布局器
    private CustomGridView gv_promote1;         //推广
    private CustomGridView gv_promote2;
    private CustomGridView gv_promote3;
    /**
     * Adapter for the invoice slot, created in onCreate with slot id 1. Slot ids 1 to 12 tie each
     * adapter to the number its add button passes to inSertImage, the request code its delete
     * confirmation uses, and the case upLoadFile switches on when an upload succeeds.
     */
    private static ImagelistAdapter receiptAdapter;    //报销图片
    /**
     * Server paths of the invoice images. Once generateData has run, index 0 holds the string ADD
     * as the add-button placeholder. A size of 1 therefore means no real image, which is why
     * checkAndSubmit requires a size of at least 2 and getPhotoJsonString skips index 0.
     */
    private static ArrayList<String> receiptImgUrlArrayList;   //发票图片url
    /**
     * The meeting slots use adapter ids 2 to 6 and are stored and sent under photo keys 2 to 6, so
     * here the id and the key agree.
     */
    private static ImagelistAdapter meetingAdapter1;           //会议
    private static ArrayList<String> meetingImgUrlArrayList1;
    private static ImagelistAdapter meetingAdapter2;
    private static ArrayList<String> meetingImgUrlArrayList2;
    private static ImagelistAdapter meetingAdapter3;
    private static ArrayList<String> meetingImgUrlArrayList3;
    private static ImagelistAdapter meetingAdapter4;
    private static ArrayList<String> meetingImgUrlArrayList4;
    private static ImagelistAdapter meetingAdapter5;
    private static ArrayList<String> meetingImgUrlArrayList5;
    /**
     * The advertising slots use adapter ids 7 to 9 but photo keys 5, 7 and 8. generateData and
     * getPhotoJsonString both use those keys, so a change to one must be made in the other.
     */
    private static ImagelistAdapter adAdapter1;                //广告
    private static ArrayList<String> adImgUrlArrayList1;
    private static ImagelistAdapter adAdapter2;
    private static ArrayList<String> adImgUrlArrayList2;
    private static ImagelistAdapter adAdapter3;
    private static ArrayList<String> adImgUrlArrayList3;
    /**
     * The promotion slots use adapter ids 10 to 12 and photo keys 5, 9 and 10. Key 5 is therefore
     * shared by the fourth meeting slot, the first ad slot and the first promotion slot, and the
     * current type decides which list a key-5 entry belongs to.
     */
    private static ImagelistAdapter promoteAdapter1;  //推广
    private static ArrayList<String> promoteImgUrlArrayList1;
    private static ImagelistAdapter promoteAdapter2;
    private static ArrayList<String> promoteImgUrlArrayList2;
    private static ImagelistAdapter promoteAdapter3;
    private static ArrayList<String> promoteImgUrlArrayList3;
    /**
     * Holds the last downsampled bitmap made by getPressedBitmap. onActivityResult recycles it as
     * soon as it has been written to the temp file.
     */
    private static Bitmap bitmap;                           //图片位图
    private SelectPicturePopupWindow mSelectPicturePopupWindow;
    private SelectExpenseTypePopwindow mSelectExenseTypePopwindow;
    private TimePickerView pvTimeStart;                          //开始时间选择器
    private TimePickerView pvTimeEnd;                            //结束时间选择器
    /**
     * Values 1 to 4 mean travel, meeting, advertising and promotion, as the switches in
     * generateData and OnTypeSelected show. The value decides which slot groups are shown, checked
     * in checkAndSubmit and serialized by getPhotoJsonString, and it is sent as receiptType.
     */
    private int type = 1;                                      //报销类型
    /**
     * Compared with edit and create in submit and getData. Edit sends itemid to the update
     * endpoint and raises the shown limit by the record's own amount, while create uses the add
     * endpoint.
     */
    private String mode = "";
    /**
     * Used only in generateData, with options1, to fetch the images of a record being edited.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();
    //UIL设置
    private static DisplayImageOptions options1 = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.imgdefault)                //设置图片Uri为空或是错误的时候显示的图片
            .cacheInMemory(false)                        //设置下载的图片是否缓存在内存中
            .showImageOnLoading(R.mipmap.imgdefault)                  //设置图片在下载期间显示的图片
            .showImageOnFail(R.mipmap.imgdefault)                     //设置图片加载/解码过程中错误时候显示的图片
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(100))
            .build();

    //各图片列表对应的位图
    public static ArrayList<Bitmap> receiptBitmapList;
    /**
     * Each bitmap list runs parallel to the URL list of the same slot: every add and remove
     * touches both at the same index, so index i of one always matches index i of the other.
     * onCreate recreates them and onDestroy clears them.
     */
    public static ArrayList<Bitmap> meetingBitmapList1;
    public static ArrayList<Bitmap> meetingBitmapList2;
    public static ArrayList<Bitmap> meetingBitmapList3;
    public static ArrayList<Bitmap> meetingBitmapList4;
    public static ArrayList<Bitmap> meetingBitmapList5;
    public static ArrayList<Bitmap> adBitmapList1;
    public static ArrayList<Bitmap> adBitmapList2;
    public static ArrayList<Bitmap> adBitmapList3;
    public static ArrayList<Bitmap> promoteBitmapList1;
    public static ArrayList<Bitmap> promoteBitmapList2;
    public static ArrayList<Bitmap> promoteBitmapList3;

    /**
     * Request code for the image picker. Delete confirmations use codes 1 to 12, so the picker
     * branch and the delete branch of onActivityResult never match the same result.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    private Context context;
    /**
     * Millis of the start time picked in this session. It stays 0 until a start is picked, and the
     * end picker skips its order check while it is 0.
     */
    private long dateStart;
    /**
     * Millis of the end time picked in this session. It stays 0 until an end is picked, and the
     * start picker skips its order check while it is 0.
     */
    private long dateEnd;
    /**
     * Index of the image waiting for delete confirmation. A delete listener sets it just before
     * AlertActivity opens, and onActivityResult reads it when the result comes back. One field
     * serves all twelve slots, and the request code tells which list it indexes.
     */
    private int position;
    /**
     * Slot id, from 1 to 12, of the grid whose add button was pressed last. The upload success
     * handler reads it when the response arrives, not when the request is sent.
     */
    private int uploadListId = 1;
    private LoadingProgressDialog dialog;
    private String timeStart = "";
    private String timeEnd = "";
    /**
     * Record being edited, passed as a serializable extra. It is null for a new claim, which makes
     * generateData start every slot with only its placeholder.
     */
    private MyApplyInfo data;
    /**
     * Id of the record being edited. It is sent as itemid only when mode is edit.
     */
    private String invoiceId = "";


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // One loading dialog is shared by generateData, getData, the uploads and submit. Back can
        // cancel it, but touches outside it are ignored, so the form underneath cannot be tapped
        // while a request runs.
        dialog = new LoadingProgressDialog(this).createDialog();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The type extra arrives as a string. A missing or empty value falls back to travel (1);
        // any other value is parsed as an integer.
        if (Utils.isNotEmptyString(this.getIntent().getStringExtra("type"))) {
            type = Integer.parseInt(this.getIntent().getStringExtra("type"));
        } else {
            type = 1;
        }
        // mode, itemid and data are taken as passed, with no default. submit and getData later
        // compare mode with the strings edit and create.
        mode = this.getIntent().getStringExtra("mode");
        invoiceId = this.getIntent().getStringExtra("itemid");
        data = (MyApplyInfo) this.getIntent().getSerializableExtra("data");
        // Both popups report back to this activity: the picture popup through OnSelected and the
        // type popup through OnTypeSelected.
        mSelectPicturePopupWindow = new SelectPicturePopupWindow(this);
        mSelectPicturePopupWindow.setOnSelectedListener(this);
        mSelectExenseTypePopwindow = new SelectExpenseTypePopwindow(this);
        mSelectExenseTypePopwindow.setOnSelectedListener(this);
        setContentView(R.layout.activity_submit_expense);
        //初始化 数据存储
        receiptImgUrlArrayList = new ArrayList<>();
        meetingImgUrlArrayList1 = new ArrayList<>();
        meetingImgUrlArrayList2 = new ArrayList<>();
        meetingImgUrlArrayList3 = new ArrayList<>();
        meetingImgUrlArrayList4 = new ArrayList<>();
        meetingImgUrlArrayList5 = new ArrayList<>();
        adImgUrlArrayList1 = new ArrayList<>();
        adImgUrlArrayList2 = new ArrayList<>();
        adImgUrlArrayList3 = new ArrayList<>();
        promoteImgUrlArrayList1 = new ArrayList<>();
        promoteImgUrlArrayList2 = new ArrayList<>();
        promoteImgUrlArrayList3 = new ArrayList<>();
        receiptBitmapList = new ArrayList<>();
        meetingBitmapList1 = new ArrayList<>();
        meetingBitmapList2 = new ArrayList<>();
        meetingBitmapList3 = new ArrayList<>();
        meetingBitmapList4 = new ArrayList<>();
        meetingBitmapList5 = new ArrayList<>();
        adBitmapList1 = new ArrayList<>();
        adBitmapList2 = new ArrayList<>();
        adBitmapList3 = new ArrayList<>();
        promoteBitmapList1 = new ArrayList<>();
        promoteBitmapList2 = new ArrayList<>();
        promoteBitmapList3 = new ArrayList<>();
        // The third argument is the slot id. initAdapter uses the same number as the add-button
        // argument and as the delete request code, and upLoadFile matches it against uploadListId.
        receiptAdapter = new ImagelistAdapter(context, receiptImgUrlArrayList, 1);
        meetingAdapter1 = new ImagelistAdapter(context, meetingImgUrlArrayList1, 2);
        meetingAdapter2 = new ImagelistAdapter(context, meetingImgUrlArrayList2, 3);
        meetingAdapter3 = new ImagelistAdapter(context, meetingImgUrlArrayList3, 4);
        meetingAdapter4 = new ImagelistAdapter(context, meetingImgUrlArrayList4, 5);
        meetingAdapter5 = new ImagelistAdapter(context, meetingImgUrlArrayList5, 6);
        adAdapter1 = new ImagelistAdapter(context, adImgUrlArrayList1, 7);
        adAdapter2 = new ImagelistAdapter(context, adImgUrlArrayList2, 8);
        adAdapter3 = new ImagelistAdapter(context, adImgUrlArrayList3, 9);
        promoteAdapter1 = new ImagelistAdapter(context, promoteImgUrlArrayList1, 10);
        promoteAdapter2 = new ImagelistAdapter(context, promoteImgUrlArrayList2, 11);
        promoteAdapter3 = new ImagelistAdapter(context, promoteImgUrlArrayList3, 12);
        // Holds the picker result items; onActivityResult overwrites it each time an image is
        // returned.
        images = new ArrayList<>();
        initView();
        initTimePicker();
    }

    @Override
    protected void onResume() {
        // The limit is fetched on every resume. Returning from invoice entry, the picker or the
        // delete confirmation reloads it, so checkAndSubmit always compares against the latest
        // value.
        super.onResume();
        getData();
    }

    private void initTimePicker() {
        // Calendar的月份从0-11，setRangDate控制可选的起止时间
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        // endDate stays at now, and startDate is moved back to the first day of the previous month
        // below. Both pickers therefore only offer times from that day up to the present moment.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        int year = startDate.get(Calendar.YEAR);
        int month = startDate.get(Calendar.MONTH);
        // Calendar months count from 0. Month 0 (January) wraps to month 11 of the previous year;
        // month 2 (March) becomes month 1, giving the first of February of the same year.
        if (month - 1 < 0) {
            year = year - 1;
            month = 11;
        } else {
            month = month - 1;
        }
        //已过去月份可选，未来月份不可选择
        startDate.set(year, month, 1);

        //开始时间选择器
        pvTimeStart = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // A dateEnd of 0 means no end has been picked yet, so any start is accepted. A
                // start equal to the end is rejected too.
                if (dateEnd != 0 && date.getTime() >= dateEnd) {
                    Toast.makeText(context, "开始时间需早于结束时间", Toast.LENGTH_SHORT).show();
                } else {
                    dateStart = date.getTime();
                    timeStart = Utils.getTime(date, "yyyy-MM-dd HH:mm");
                    tv_starttime.setText(timeStart);
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelColor(getResources().getColor(R.color.color_666666))
                .setSubmitColor(getResources().getColor(R.color.red))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .isDialog(false)//是否显示为对话框样式
                .build();

        // Only takes effect when the picker owns a dialog. It pins the picker content to the
        // bottom edge at full width and gives the window the slide animation.
        Dialog mDialog = pvTimeStart.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTimeStart.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
        //结束时间选择器
        pvTimeEnd = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                if (dateStart != 0 && dateStart >= date.getTime()) {
                    Toast.makeText(context, "结束时间需晚于开始时间", Toast.LENGTH_SHORT).show();
                } else {
                    dateEnd = date.getTime();
                    timeEnd = Utils.getTime(date, "yyyy-MM-dd HH:mm");
                    tv_endtime.setText(timeEnd);
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelColor(getResources().getColor(R.color.color_666666))
                .setSubmitColor(getResources().getColor(R.color.red))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .isDialog(false)//是否显示为对话框样式
                .build();

        // Applies the same bottom-sheet styling to the end picker. Inside this block the local
        // name hides the loading dialog field.
        Dialog dialog = pvTimeEnd.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTimeEnd.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_information = (TextView) findViewById(R.id.tv_information);
        tv_select = (TextView) findViewById(R.id.tv_select);
        tv_expense_money = (TextView) findViewById(R.id.tv_expense_money);
        et_expense_money = (EditText) findViewById(R.id.et_expense_money);
        // Keeps the amount at two decimals or fewer by undoing any edit that leaves exactly three
        // digits after the point.
        et_expense_money.addTextChangedListener(new TextWatcher() {
            private String beforeText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Saves the text from before every change so that onTextChanged can restore it.
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String temp = s.toString().trim();

                if (!Utils.isNotEmptyString(temp)) {
                    return;
                } else {
                    // 小数超过两位时恢复为修改前的内容
                    if (temp.contains(".")) {
                        // For input like 12. the split yields a single part, so a trailing point
                        // is allowed. For 12.345 the second part is 345, of length 3, and the
                        // field goes back to the previous text, e.g. 12.34.
                        String[] split = temp.split("\\.");
                        if (split.length > 1) {
                            String s1 = split[1];
                            if (Utils.isNotEmptyString(s1)) {
                                if (s1.length() == 3) {
                                    // setText calls this watcher again with the restored text.
                                    // Afterwards the cursor is moved to the end so typing
                                    // continues after the last character.
                                    et_expense_money.setText(beforeText);
                                    try {
                                        String temp1 = et_expense_money.getText().toString().trim();
                                        et_expense_money.setSelection(temp1.length());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_name = (EditText) findViewById(R.id.et_name);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_content = (TextView) findViewById(R.id.tv_content);
        et_content = (EditText) findViewById(R.id.et_content);
        // Blocks emoji in the reason field. This replaces any input filters the layout already set
        // on that field.
        setEmojiFilter(et_content);
        // While a finger is down on the reason field, the parent is asked not to intercept
        // touches, so scrolling inside the multi-line field is not taken over by an outer view.
        // ACTION_UP releases this again, and returning false leaves normal EditText handling in
        // place.
        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.et_content) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        tv_upload_introduction = (TextView) findViewById(R.id.tv_upload_introduction);
        tv_upload_introduction.setOnClickListener(this);
        ll_meeting = (LinearLayout) findViewById(R.id.ll_meeting);
        ll_ad = (LinearLayout) findViewById(R.id.ll_ad);
        ll_promote = (LinearLayout) findViewById(R.id.ll_promote);
        gv_receipt = (CustomGridView) findViewById(R.id.gv_receipt);
        gv_meeting1 = (CustomGridView) findViewById(R.id.gv_meeting1);
        gv_meeting2 = (CustomGridView) findViewById(R.id.gv_meeting2);
        gv_meeting3 = (CustomGridView) findViewById(R.id.gv_meeting3);
        gv_meeting4 = (CustomGridView) findViewById(R.id.gv_meeting4);
        gv_meeting5 = (CustomGridView) findViewById(R.id.gv_meeting5);
        gv_ad1 = (CustomGridView) findViewById(R.id.gv_ad1);
        gv_ad2 = (CustomGridView) findViewById(R.id.gv_ad2);
        gv_ad3 = (CustomGridView) findViewById(R.id.gv_ad3);
        gv_promote1 = (CustomGridView) findViewById(R.id.gv_promote1);
        gv_promote2 = (CustomGridView) findViewById(R.id.gv_promote2);
        gv_promote3 = (CustomGridView) findViewById(R.id.gv_promote3);
        // Attaches the add and delete callbacks to all twelve adapters before they are set on the
        // grids.
        initAdapter();
        gv_receipt.setAdapter(receiptAdapter);
        gv_meeting1.setAdapter(meetingAdapter1);
        gv_meeting2.setAdapter(meetingAdapter2);
        gv_meeting3.setAdapter(meetingAdapter3);
        gv_meeting4.setAdapter(meetingAdapter4);
        gv_meeting5.setAdapter(meetingAdapter5);
        gv_ad1.setAdapter(adAdapter1);
        gv_ad2.setAdapter(adAdapter2);
        gv_ad3.setAdapter(adAdapter3);
        gv_promote1.setAdapter(promoteAdapter1);
        gv_promote2.setAdapter(promoteAdapter2);
        gv_promote3.setAdapter(promoteAdapter3);
        tv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        tv_starttime.setOnClickListener(this);
        tv_endtime.setOnClickListener(this);
        tv_information.setOnClickListener(this);

        // Runs last, because it writes into the views found above and fills the lists behind the
        // adapters that were just attached.
        generateData();

    }

    /**
     * 填充编辑数据或初始化空列表
     */
    private void generateData() {
        // The loading dialog covers only the synchronous part of this method. Image fetches
        // started below complete after it has been dismissed.
        dialog.show();
        if (data != null) {
            // This label only lasts if type is outside 1 to 4; otherwise the switch on type at the
            // end of the method overwrites it with its own text.
            if (data.getType().equals("1")) {
                tv_select.setText("差旅费报销>");
            } else if (data.getType().equals("2")) {
                tv_select.setText("会议费报销>");
            } else if (data.getType().equals("3")) {
                tv_select.setText("广告宣传费>");
            } else if (data.getType().equals("4")) {
                tv_select.setText("推广咨询费>");
            }
            // In edit mode the stored text fields are copied into the views. dateStart and dateEnd
            // stay 0, so the pickers' order checks only apply to times picked after this.
            tv_starttime.setText(data.getStarttime());
            tv_endtime.setText(data.getEndtime());
            et_expense_money.setText(data.getMoney());
            et_name.setText(data.getName());
            et_content.setText(data.getExplain());
            try {
                // The stored value is parsed as a JSON array of objects with img and type fields.
                // The type string is the same slot key that getPhotoJsonString writes.
                JSONArray ja = new JSONArray(data.getReceipturl());
                if (ja != null) {
                    // The loop runs length + 1 times: pass 0 adds the placeholder to every list,
                    // and pass i handles element i - 1. An empty array still gets placeholders,
                    // but a parse error skips the loop and leaves every list without its
                    // placeholder.
                    for (int i = 0; i < ja.length() + 1; i++) {
                        if (i == 0) {
                            receiptImgUrlArrayList.add("ADD");
                            meetingImgUrlArrayList1.add("ADD");
                            meetingImgUrlArrayList2.add("ADD");
                            meetingImgUrlArrayList3.add("ADD");
                            meetingImgUrlArrayList4.add("ADD");
                            meetingImgUrlArrayList5.add("ADD");
                            adImgUrlArrayList1.add("ADD");
                            adImgUrlArrayList2.add("ADD");
                            adImgUrlArrayList3.add("ADD");
                            promoteImgUrlArrayList1.add("ADD");
                            promoteImgUrlArrayList2.add("ADD");
                            promoteImgUrlArrayList3.add("ADD");
                            receiptBitmapList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
                            meetingBitmapList1.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
                            meetingBitmapList2.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
                            meetingBitmapList3.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
                            meetingBitmapList4.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
                            meetingBitmapList5.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
                            adBitmapList1.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
                            adBitmapList2.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
                            adBitmapList3.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
                            promoteBitmapList1.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
                            promoteBitmapList2.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
                            promoteBitmapList3.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
                        } else {
                            // Each image is fetched asynchronously and appended in
                            // onLoadingComplete. List order therefore follows completion order,
                            // not array order, and an image whose load fails is never added to
                            // either list.
                            final String url = ja.getJSONObject(i - 1).optString("img");
                            // Key 1 is the invoice slot for every claim type. The other keys are
                            // matched against the type passed in the intent, not against the
                            // record's own type field.
                            if (ja.getJSONObject(i - 1).optString("type").equals("1")) {
                                imageLoader.loadImage(ja.getJSONObject(i - 1).optString("img"), options1, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // A null bitmap is replaced with the default image so that
                                        // the URL list and the bitmap list keep the same length.
                                        if (loadedImage != null) {
                                            receiptBitmapList.add(loadedImage);
                                        } else {
                                            receiptBitmapList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.imgdefault));
                                        }
                                        receiptImgUrlArrayList.add(url);
                                        receiptAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                            }
                            // Meeting claims send keys 2 to 6 to meeting slots 1 to 5; other keys
                            // are ignored for this type.
                            if (type == 2) {
                                if (ja.getJSONObject(i - 1).optString("type").equals("2")) {
                                    imageLoader.loadImage(ja.getJSONObject(i - 1).optString("img"), options1, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                meetingBitmapList1.add(loadedImage);
                                            } else {
                                                meetingBitmapList1.add(BitmapFactory.decodeResource(getResources(), R.mipmap.imgdefault));
                                            }
                                            meetingImgUrlArrayList1.add(url);
                                            meetingAdapter1.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                } else if (ja.getJSONObject(i - 1).optString("type").equals("3")) {
                                    imageLoader.loadImage(ja.getJSONObject(i - 1).optString("img"), options1, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                meetingBitmapList2.add(loadedImage);
                                            } else {
                                                meetingBitmapList2.add(BitmapFactory.decodeResource(getResources(), R.mipmap.imgdefault));
                                            }
                                            meetingImgUrlArrayList2.add(url);
                                            meetingAdapter2.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                } else if (ja.getJSONObject(i - 1).optString("type").equals("4")) {
                                    imageLoader.loadImage(ja.getJSONObject(i - 1).optString("img"), options1, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                meetingBitmapList3.add(loadedImage);
                                            } else {
                                                meetingBitmapList3.add(BitmapFactory.decodeResource(getResources(), R.mipmap.imgdefault));
                                            }
                                            meetingImgUrlArrayList3.add(url);
                                            meetingAdapter3.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                } else if (ja.getJSONObject(i - 1).optString("type").equals("5")) {
                                    imageLoader.loadImage(ja.getJSONObject(i - 1).optString("img"), options1, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                meetingBitmapList4.add(loadedImage);
                                            } else {
                                                meetingBitmapList4.add(BitmapFactory.decodeResource(getResources(), R.mipmap.imgdefault));
                                            }
                                            meetingImgUrlArrayList4.add(url);
                                            meetingAdapter4.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                } else if (ja.getJSONObject(i - 1).optString("type").equals("6")) {
                                    imageLoader.loadImage(ja.getJSONObject(i - 1).optString("img"), options1, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                meetingBitmapList5.add(loadedImage);
                                            } else {
                                                meetingBitmapList5.add(BitmapFactory.decodeResource(getResources(), R.mipmap.imgdefault));
                                            }
                                            meetingImgUrlArrayList5.add(url);
                                            meetingAdapter5.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                }

                            } else if (type == 3) {
                                // Advertising claims send key 5 to ad slot 1, key 7 to ad slot 2
                                // and key 8 to ad slot 3.
                                if (ja.getJSONObject(i - 1).optString("type").equals("5")) {
                                    imageLoader.loadImage(ja.getJSONObject(i - 1).optString("img"), options1, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                adBitmapList1.add(loadedImage);
                                            } else {
                                                adBitmapList1.add(BitmapFactory.decodeResource(getResources(), R.mipmap.imgdefault));
                                            }
                                            adImgUrlArrayList1.add(url);
                                            adAdapter1.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                } else if (ja.getJSONObject(i - 1).optString("type").equals("7")) {
                                    imageLoader.loadImage(ja.getJSONObject(i - 1).optString("img"), options1, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                adBitmapList2.add(loadedImage);
                                            } else {
                                                adBitmapList2.add(BitmapFactory.decodeResource(getResources(), R.mipmap.imgdefault));
                                            }
                                            adImgUrlArrayList2.add(url);
                                            adAdapter2.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                } else if (ja.getJSONObject(i - 1).optString("type").equals("8")) {
                                    imageLoader.loadImage(ja.getJSONObject(i - 1).optString("img"), options1, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                adBitmapList3.add(loadedImage);
                                            } else {
                                                adBitmapList3.add(BitmapFactory.decodeResource(getResources(), R.mipmap.imgdefault));
                                            }
                                            adImgUrlArrayList3.add(url);
                                            adAdapter3.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                }
                            } else if (type == 4) {
                                // Promotion claims send key 5 to promotion slot 1, key 9 to
                                // promotion slot 2 and key 10 to promotion slot 3.
                                if (ja.getJSONObject(i - 1).optString("type").equals("5")) {
                                    imageLoader.loadImage(ja.getJSONObject(i - 1).optString("img"), options1, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                promoteBitmapList1.add(loadedImage);
                                            } else {
                                                promoteBitmapList1.add(BitmapFactory.decodeResource(getResources(), R.mipmap.imgdefault));
                                            }
                                            promoteImgUrlArrayList1.add(url);
                                            promoteAdapter1.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                } else if (ja.getJSONObject(i - 1).optString("type").equals("9")) {
                                    imageLoader.loadImage(ja.getJSONObject(i - 1).optString("img"), options1, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                promoteBitmapList2.add(loadedImage);
                                            } else {
                                                promoteBitmapList2.add(BitmapFactory.decodeResource(getResources(), R.mipmap.imgdefault));
                                            }
                                            promoteImgUrlArrayList2.add(url);
                                            promoteAdapter2.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                } else if (ja.getJSONObject(i - 1).optString("type").equals("10")) {
                                    imageLoader.loadImage(ja.getJSONObject(i - 1).optString("img"), options1, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                promoteBitmapList3.add(loadedImage);
                                            } else {
                                                promoteBitmapList3.add(BitmapFactory.decodeResource(getResources(), R.mipmap.imgdefault));
                                            }
                                            promoteImgUrlArrayList3.add(url);
                                            promoteAdapter3.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                }
                            }
                        }

                    }
                }
            } catch (JSONException e) {
                // The exception is only logged. The text fields filled above stay in place, and
                // the image lists stay as they were when parsing stopped.
                e.printStackTrace();
            }
        } else {
            // New claim: every slot starts with just the placeholder path and the add-button
            // bitmap, so each grid shows only its add button.
            receiptImgUrlArrayList.add("ADD");
            meetingImgUrlArrayList1.add("ADD");
            meetingImgUrlArrayList2.add("ADD");
            meetingImgUrlArrayList3.add("ADD");
            meetingImgUrlArrayList4.add("ADD");
            meetingImgUrlArrayList5.add("ADD");
            adImgUrlArrayList1.add("ADD");
            adImgUrlArrayList2.add("ADD");
            adImgUrlArrayList3.add("ADD");
            promoteImgUrlArrayList1.add("ADD");
            promoteImgUrlArrayList2.add("ADD");
            promoteImgUrlArrayList3.add("ADD");
            receiptBitmapList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
            meetingBitmapList1.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
            meetingBitmapList2.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
            meetingBitmapList3.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
            meetingBitmapList4.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
            meetingBitmapList5.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
            adBitmapList1.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
            adBitmapList2.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
            adBitmapList3.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
            promoteBitmapList1.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
            promoteBitmapList2.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
            promoteBitmapList3.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));

            // All adapters are refreshed once here. In edit mode each adapter is refreshed as its
            // images finish loading instead.
            receiptAdapter.notifyDataSetChanged();
            meetingAdapter1.notifyDataSetChanged();
            meetingAdapter2.notifyDataSetChanged();
            meetingAdapter3.notifyDataSetChanged();
            meetingAdapter4.notifyDataSetChanged();
            meetingAdapter5.notifyDataSetChanged();
            adAdapter1.notifyDataSetChanged();
            adAdapter2.notifyDataSetChanged();
            adAdapter3.notifyDataSetChanged();
            promoteAdapter1.notifyDataSetChanged();
            promoteAdapter2.notifyDataSetChanged();
            promoteAdapter3.notifyDataSetChanged();
        }
        // The visible groups follow type: travel shows only the invoice grid, meeting adds the
        // five meeting grids, advertising adds the three ad grids and promotion adds the three
        // promotion grids. The reason label also switches between its travel and general wording.
        switch (type) {
            case 1:
                tv_content.setText("出差事由");
                ll_meeting.setVisibility(View.GONE);
                ll_ad.setVisibility(View.GONE);
                ll_promote.setVisibility(View.GONE);
                tv_select.setText("差旅费报销 >");
                break;
            case 2:
                tv_content.setText("费用内容");
                ll_meeting.setVisibility(View.VISIBLE);
                ll_ad.setVisibility(View.GONE);
                ll_promote.setVisibility(View.GONE);
                tv_select.setText("会议费报销 >");
                break;
            case 3:
                tv_content.setText("费用内容");
                ll_meeting.setVisibility(View.GONE);
                ll_ad.setVisibility(View.VISIBLE);
                ll_promote.setVisibility(View.GONE);
                tv_select.setText("广告宣传费 >");
                break;
            case 4:
                tv_content.setText("费用内容");
                ll_meeting.setVisibility(View.GONE);
                ll_ad.setVisibility(View.GONE);
                ll_promote.setVisibility(View.VISIBLE);
                tv_select.setText("推广咨询费 >");
                break;
        }
        // Dismissed right after the synchronous work; any pending image loads keep running in the
        // background.
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save://提交
                // All validation happens in checkAndSubmit, which calls submit only when every
                // check passes.
                checkAndSubmit();
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_information://发票填写
                Intent i1 = new Intent(context, ReceiptInformationActivity.class);
                startActivity(i1);
                break;
            case R.id.tv_select://选择费用类型
                // The selected type comes back through OnTypeSelected, which also updates the
                // visible groups.
                mSelectExenseTypePopwindow.showPopupWindow(this);
                break;
            case R.id.tv_starttime:
                // Confirmed picker values come back through the callbacks built in initTimePicker,
                // which apply the start/end order rules.
                pvTimeStart.show();
                break;
            case R.id.tv_endtime:
                pvTimeEnd.show();
                break;
            case R.id.tv_upload_introduction:
                Intent web = new Intent(context, WebViewActvity.class);
                startActivity(web);
                break;
        }
    }

    // 限制EditText输入表情，屏蔽掉所有emoji
    public static void setEmojiFilter(EditText et) {
        // 表情过滤器
        InputFilter emojiFilter = new InputFilter() {
            // Matches two surrogate-pair ranges and one range of single-unit symbols. A match
            // anywhere in the inserted text rejects all of it.
            Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = pattern.matcher(source);
                // Returning an empty string drops the whole inserted chunk, so pasting text that
                // contains a single emoji inserts nothing. Returning null keeps the input
                // unchanged.
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }
        };
        et.setFilters(new InputFilter[]{emojiFilter});
    }

    /**
     * Builds the photo payload: a JSON object mapping slot keys to the comma-joined server paths
     * of the invoice slot and the slots of the current type. Index 0 is skipped as the
     * placeholder; e.g. [ADD, a, b] gives a, at i=1 and then b at i=2, so the value is a,b. A list
     * holding only the placeholder would output the placeholder itself, since index 0 is then also
     * the last index, but checkAndSubmit stops that for every list this method sends.
     */
    private String getPhotoJsonString() {
        JSONObject jodata = new JSONObject();
        try {
            if (type == 1) {
                String receipt = "";
                for (int i = 0; i < receiptImgUrlArrayList.size(); i++) {
                    if (i > 0 && i < receiptImgUrlArrayList.size() - 1) {
                        receipt += (receiptImgUrlArrayList.get(i) + ",");
                    } else if (i == receiptImgUrlArrayList.size() - 1) {
                        receipt += receiptImgUrlArrayList.get(i);
                    }
                }
                // A travel claim sends only key 1.
                jodata.put("1", receipt);
            } else if (type == 2) {
                String meeting1 = "";
                String meeting2 = "";
                String meeting3 = "";
                String meeting4 = "";
                String meeting5 = "";
                String receipt = "";
                for (int i = 0; i < receiptImgUrlArrayList.size(); i++) {
                    if (i > 0 && i < receiptImgUrlArrayList.size() - 1) {
                        receipt += (receiptImgUrlArrayList.get(i) + ",");
                    } else if (i == receiptImgUrlArrayList.size() - 1) {
                        receipt += receiptImgUrlArrayList.get(i);
                    }
                }
                // Every type sends the invoice slot under key 1 before its own slots.
                jodata.put("1", receipt);
                for (int i = 0; i < meetingImgUrlArrayList1.size(); i++) {
                    if (i > 0 && i < meetingImgUrlArrayList1.size() - 1) {
                        meeting1 += (meetingImgUrlArrayList1.get(i) + ",");
                    } else if (i == meetingImgUrlArrayList1.size() - 1) {
                        meeting1 += meetingImgUrlArrayList1.get(i);
                    }
                }
                // Meeting slots 1 to 5 go out under keys 2 to 6, the same keys generateData reads
                // back for type 2.
                jodata.put("2", meeting1);
                for (int i = 0; i < meetingImgUrlArrayList2.size(); i++) {
                    if (i > 0 && i < meetingImgUrlArrayList2.size() - 1) {
                        meeting2 += (meetingImgUrlArrayList2.get(i) + ",");
                    } else if (i == meetingImgUrlArrayList2.size() - 1) {
                        meeting2 += meetingImgUrlArrayList2.get(i);
                    }
                }
                jodata.put("3", meeting2);
                for (int i = 0; i < meetingImgUrlArrayList3.size(); i++) {
                    if (i > 0 && i < meetingImgUrlArrayList3.size() - 1) {
                        meeting3 += (meetingImgUrlArrayList3.get(i) + ",");
                    } else if (i == meetingImgUrlArrayList3.size() - 1) {
                        meeting3 += meetingImgUrlArrayList3.get(i);
                    }
                }
                jodata.put("4", meeting3);
                for (int i = 0; i < meetingImgUrlArrayList4.size(); i++) {
                    if (i > 0 && i < meetingImgUrlArrayList4.size() - 1) {
                        meeting4 += (meetingImgUrlArrayList4.get(i) + ",");
                    } else if (i == meetingImgUrlArrayList4.size() - 1) {
                        meeting4 += meetingImgUrlArrayList4.get(i);
                    }
                }
                jodata.put("5", meeting4);
                for (int i = 0; i < meetingImgUrlArrayList5.size(); i++) {
                    if (i > 0 && i < meetingImgUrlArrayList5.size() - 1) {
                        meeting5 += (meetingImgUrlArrayList5.get(i) + ",");
                    } else if (i == meetingImgUrlArrayList5.size() - 1) {
                        meeting5 += meetingImgUrlArrayList5.get(i);
                    }
                }
                jodata.put("6", meeting5);
            } else if (type == 3) {
                String ad1 = "";
                String ad2 = "";
                String ad3 = "";
                String receipt = "";
                for (int i = 0; i < receiptImgUrlArrayList.size(); i++) {
                    if (i > 0 && i < receiptImgUrlArrayList.size() - 1) {
                        receipt += (receiptImgUrlArrayList.get(i) + ",");
                    } else if (i == receiptImgUrlArrayList.size() - 1) {
                        receipt += receiptImgUrlArrayList.get(i);
                    }
                }
                jodata.put("1", receipt);
                for (int i = 0; i < adImgUrlArrayList1.size(); i++) {
                    if (i > 0 && i < adImgUrlArrayList1.size() - 1) {
                        ad1 += (adImgUrlArrayList1.get(i) + ",");
                    } else if (i == adImgUrlArrayList1.size() - 1) {
                        ad1 += adImgUrlArrayList1.get(i);
                    }
                }
                // Ad slots 1 to 3 go out under keys 5, 7 and 8, the same keys generateData reads
                // back for type 3.
                jodata.put("5", ad1);
                for (int i = 0; i < adImgUrlArrayList2.size(); i++) {
                    if (i > 0 && i < adImgUrlArrayList2.size() - 1) {
                        ad2 += (adImgUrlArrayList2.get(i) + ",");
                    } else if (i == adImgUrlArrayList2.size() - 1) {
                        ad2 += adImgUrlArrayList2.get(i);
                    }
                }
                jodata.put("7", ad2);
                for (int i = 0; i < adImgUrlArrayList3.size(); i++) {
                    if (i > 0 && i < adImgUrlArrayList3.size() - 1) {
                        ad3 += (adImgUrlArrayList3.get(i) + ",");
                    } else if (i == adImgUrlArrayList3.size() - 1) {
                        ad3 += adImgUrlArrayList3.get(i);
                    }
                }
                jodata.put("8", ad3);
            } else if (type == 4) {
                String promote1 = "";
                String promote2 = "";
                String promote3 = "";
                String receipt = "";
                for (int i = 0; i < receiptImgUrlArrayList.size(); i++) {
                    if (i > 0 && i < receiptImgUrlArrayList.size() - 1) {
                        receipt += (receiptImgUrlArrayList.get(i) + ",");
                    } else if (i == receiptImgUrlArrayList.size() - 1) {
                        receipt += receiptImgUrlArrayList.get(i);
                    }
                }
                jodata.put("1", receipt);
                for (int i = 0; i < promoteImgUrlArrayList1.size(); i++) {
                    if (i > 0 && i < promoteImgUrlArrayList1.size() - 1) {
                        promote1 += (promoteImgUrlArrayList1.get(i) + ",");
                    } else if (i == promoteImgUrlArrayList1.size() - 1) {
                        promote1 += promoteImgUrlArrayList1.get(i);
                    }
                }
                // Promotion slots 1 to 3 go out under keys 5, 9 and 10, the same keys generateData
                // reads back for type 4.
                jodata.put("5", promote1);
                for (int i = 0; i < promoteImgUrlArrayList2.size(); i++) {
                    if (i > 0 && i < promoteImgUrlArrayList2.size() - 1) {
                        promote2 += (promoteImgUrlArrayList2.get(i) + ",");
                    } else if (i == promoteImgUrlArrayList2.size() - 1) {
                        promote2 += promoteImgUrlArrayList2.get(i);
                    }
                }
                jodata.put("9", promote2);
                for (int i = 0; i < promoteImgUrlArrayList3.size(); i++) {
                    if (i > 0 && i < promoteImgUrlArrayList3.size() - 1) {
                        promote3 += (promoteImgUrlArrayList3.get(i) + ",");
                    } else if (i == promoteImgUrlArrayList3.size() - 1) {
                        promote3 += promoteImgUrlArrayList3.get(i);
                    }
                }
                jodata.put("10", promote3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException leaves the keys already written. The result is always a JSON object
        // string, and it is empty when type is outside 1 to 4.
        return jodata.toString();
    }


    /**
     * Posts the form. It is called only from checkAndSubmit, after every check has passed.
     */
    private void submit() {
        dialog.show();
        Map<String, Object> map = new HashMap<>();
        // Amount, name, times and reason are sent as the raw text of their views. The times are in
        // the pickers' yyyy-MM-dd HH:mm form, or the stored text in edit mode if they were not
        // changed.
        map.put("money", et_expense_money.getText().toString());
        map.put("name", et_name.getText().toString());
        // receiptType repeats type as a string; for a type outside 1 to 4 the key is left out.
        if (type == 1) {
            map.put("receiptType", "1");
        } else if (type == 2) {
            map.put("receiptType", "2");
        } else if (type == 3) {
            map.put("receiptType", "3");
        } else if (type == 4) {
            map.put("receiptType", "4");
        }
        map.put("starttime", tv_starttime.getText().toString());
        map.put("endtime", tv_endtime.getText().toString());
        map.put("reason", et_content.getText().toString());
        // The photo value is the JSON string from getPhotoJsonString, covering only the invoice
        // slot and the slots of the current type.
        map.put("photo", getPhotoJsonString());
        map.put("mobile", SharedPreferenceUtils.getStringValue(this, "user_phone"));
        map.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
        String url = "";
        // Edit adds the record id and targets the update endpoint, while create targets the add
        // endpoint. For any other mode the url stays empty.
        if (mode.equals("edit")) {
            map.put("itemid", invoiceId);
            url = "https://oa.example//Invoice/updateExpenseInfo";
        } else if (mode.equals("create")) {
            url = "https://oa.example//Invoice/addExpense";
        }
        RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);
        MyApplication.getClient().post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int code = response.optInt("code");
                String codeinfo = response.optString("codeinfo");
                // On success the form closes. A token error opens login and closes this screen.
                // Any other code shows the server message and keeps the form open for another try.
                if (Bussiness.COMMON_SUCCESS == code) {
                    Toast.makeText(context, "报销提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (Bussiness.COMMON_TOKEN_ERROR == code) {
                    openLoginActivity();
                    Utils.showToast(codeinfo, ExpenseSubmitActivity.this);
                    finish();
                } else {
                    Toast.makeText(context, codeinfo, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.showToast("链接超时，请重试", ExpenseSubmitActivity.this);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success and after failure alike, so the dialog shown at the
                // start is always dismissed.
                dialog.dismiss();
            }
        });
    }

    /**
     * 校验输入，通过后提交
     */
    private void checkAndSubmit() {
        // Checks run in order and stop at the first failure with a toast. A lone point counts as
        // empty, so the parseFloat calls below never see it.
        if (!Utils.isNotEmptyString(et_expense_money.getText().toString()) || ".".equals(et_expense_money.getText().toString())) {
            Toast.makeText(context, "请输入报销金额", Toast.LENGTH_SHORT).show();
        } else if (Float.parseFloat(et_expense_money.getText().toString()) == 0) {
            Toast.makeText(context, "报销金额不能为0", Toast.LENGTH_SHORT).show();
        } else if (Utils.isNotEmptyString(tv_expense_money.getText().toString())) {
            // E.g. a limit of 100.00 with an amount of 120 is rejected, while an amount equal to
            // the limit passes.
            if (Float.parseFloat(tv_expense_money.getText().toString()) < Float.parseFloat(et_expense_money.getText().toString())) {
                Toast.makeText(context, "您输入的金额超过您可报销额度，请重新输入", Toast.LENGTH_SHORT).show();
            } else if (tv_select.getText().toString().contains("请选择")) {
                Toast.makeText(context, "请选择报销类型", Toast.LENGTH_SHORT).show();
            } else if (!Utils.isNotEmptyString(et_name.getText().toString())) {
                Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
            } else if (!Utils.isNotEmptyString(tv_starttime.getText().toString())) {
                Toast.makeText(context, "请选择开始时间", Toast.LENGTH_SHORT).show();
            } else if (!Utils.isNotEmptyString(tv_endtime.getText().toString())) {
                Toast.makeText(context, "请选择结束时间", Toast.LENGTH_SHORT).show();
            } else if (!Utils.isNotEmptyString(et_content.getText().toString())) {
                if (type == 1) {
                    Toast.makeText(context, "请填写出差事由", Toast.LENGTH_SHORT).show();
                } else if (type == 2 || type == 3 || type == 4) {
                    Toast.makeText(context, "请填写费用内容", Toast.LENGTH_SHORT).show();
                }
            } else if (receiptImgUrlArrayList.size() < 2) {
                Toast.makeText(context, "请上传费用发票照片", Toast.LENGTH_SHORT).show();
            } else {
                // Each required slot of the current type needs at least one real image. The first
                // empty slot stops the submit with its own toast, and the slots of other types are
                // not checked.
                if (type == 2) {
                    if (meetingImgUrlArrayList1.size() < 2) {
                        Toast.makeText(context, "请上传会议通知及会议内容照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (meetingImgUrlArrayList2.size() < 2) {
                        Toast.makeText(context, "请上传会议签到表照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (meetingImgUrlArrayList3.size() < 2) {
                        Toast.makeText(context, "请上传会议流程照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (meetingImgUrlArrayList4.size() < 2) {
                        Toast.makeText(context, "请上传会议现场照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (meetingImgUrlArrayList5.size() < 2) {
                        Toast.makeText(context, "请上会议合同照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (type == 3) {
                    if (adImgUrlArrayList1.size() < 2) {
                        Toast.makeText(context, "请上传现场照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (adImgUrlArrayList2.size() < 2) {
                        Toast.makeText(context, "请上传策划宣传方案照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (adImgUrlArrayList3.size() < 2) {
                        Toast.makeText(context, "请上传制作项目费用清单照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (type == 4) {
                    if (promoteImgUrlArrayList1.size() < 2) {
                        Toast.makeText(context, "请上传现场照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (promoteImgUrlArrayList2.size() < 2) {
                        Toast.makeText(context, "请上传推广服务协议照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (promoteImgUrlArrayList3.size() < 2) {
                        Toast.makeText(context, "请上传推广信息记录表或市场调研记录表照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Reached only when every check above, including the per-type slot checks, has
                // passed.
                submit();
            }
        } else {
            Toast.makeText(context, "您输入的金额超过您可报销额度，请重新输入", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 适配器初始化
     */
    private void initAdapter() {
        // Each slot's add button records its slot id for the coming upload. Its delete button
        // saves the tapped index and opens a confirmation whose request code is the same slot id,
        // and onActivityResult removes the entry on RESULT_OK.
        receiptAdapter.setOnAddClickListener(new ImagelistAdapter.OnAddButtonClickLitener() {
            @Override
            public void onClick() {
                inSertImage(1);
            }
        });
        receiptAdapter.setOnDeleteClickListener(new ImagelistAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                // The index is saved before the confirmation opens because the result callback
                // gets only the request code, not the index.
                position = pos;
                Intent i1 = new Intent(context, AlertActivity.class);
                i1.putExtra("type", Bussiness.DIALOG_DELETE);
                startActivityForResult(i1, 1);
            }
        });
        // Meeting slots use ids 2 to 6 in the same way, for both adding and delete confirmation.
        meetingAdapter1.setOnAddClickListener(new ImagelistAdapter.OnAddButtonClickLitener() {
            @Override
            public void onClick() {
                inSertImage(2);
            }
        });
        meetingAdapter1.setOnDeleteClickListener(new ImagelistAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                position = pos;
                Intent i1 = new Intent(context, AlertActivity.class);
                i1.putExtra("type", Bussiness.DIALOG_DELETE);
                startActivityForResult(i1, 2);
            }
        });
        meetingAdapter2.setOnAddClickListener(new ImagelistAdapter.OnAddButtonClickLitener() {
            @Override
            public void onClick() {
                inSertImage(3);
            }
        });
        meetingAdapter2.setOnDeleteClickListener(new ImagelistAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                position = pos;
                Intent i1 = new Intent(context, AlertActivity.class);
                i1.putExtra("type", Bussiness.DIALOG_DELETE);
                startActivityForResult(i1, 3);
            }
        });
        meetingAdapter3.setOnAddClickListener(new ImagelistAdapter.OnAddButtonClickLitener() {
            @Override
            public void onClick() {
                inSertImage(4);
            }
        });
        meetingAdapter3.setOnDeleteClickListener(new ImagelistAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                position = pos;
                Intent i1 = new Intent(context, AlertActivity.class);
                i1.putExtra("type", Bussiness.DIALOG_DELETE);
                startActivityForResult(i1, 4);
            }
        });
        meetingAdapter4.setOnAddClickListener(new ImagelistAdapter.OnAddButtonClickLitener() {
            @Override
            public void onClick() {
                inSertImage(5);
            }
        });
        meetingAdapter4.setOnDeleteClickListener(new ImagelistAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                position = pos;
                Intent i1 = new Intent(context, AlertActivity.class);
                i1.putExtra("type", Bussiness.DIALOG_DELETE);
                startActivityForResult(i1, 5);
            }
        });
        meetingAdapter5.setOnAddClickListener(new ImagelistAdapter.OnAddButtonClickLitener() {
            @Override
            public void onClick() {
                inSertImage(6);
            }
        });
        meetingAdapter5.setOnDeleteClickListener(new ImagelistAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                position = pos;
                Intent i1 = new Intent(context, AlertActivity.class);
                i1.putExtra("type", Bussiness.DIALOG_DELETE);
                startActivityForResult(i1, 6);
            }
        });
        // Ad slots use ids 7 to 9 in the same way.
        adAdapter1.setOnAddClickListener(new ImagelistAdapter.OnAddButtonClickLitener() {
            @Override
            public void onClick() {
                inSertImage(7);
            }
        });
        adAdapter1.setOnDeleteClickListener(new ImagelistAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                position = pos;
                Intent i1 = new Intent(context, AlertActivity.class);
                i1.putExtra("type", Bussiness.DIALOG_DELETE);
                startActivityForResult(i1, 7);
            }
        });
        adAdapter2.setOnAddClickListener(new ImagelistAdapter.OnAddButtonClickLitener() {
            @Override
            public void onClick() {
                inSertImage(8);
            }
        });
        adAdapter2.setOnDeleteClickListener(new ImagelistAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                position = pos;
                Intent i1 = new Intent(context, AlertActivity.class);
                i1.putExtra("type", Bussiness.DIALOG_DELETE);
                startActivityForResult(i1, 8);
            }
        });
        adAdapter3.setOnAddClickListener(new ImagelistAdapter.OnAddButtonClickLitener() {
            @Override
            public void onClick() {
                inSertImage(9);
            }
        });
        adAdapter3.setOnDeleteClickListener(new ImagelistAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                position = pos;
                Intent i1 = new Intent(context, AlertActivity.class);
                i1.putExtra("type", Bussiness.DIALOG_DELETE);
                startActivityForResult(i1, 9);
            }
        });
        // Promotion slots use ids 10 to 12 in the same way.
        promoteAdapter1.setOnAddClickListener(new ImagelistAdapter.OnAddButtonClickLitener() {
            @Override
            public void onClick() {
                inSertImage(10);
            }
        });
        promoteAdapter1.setOnDeleteClickListener(new ImagelistAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                position = pos;
                Intent i1 = new Intent(context, AlertActivity.class);
                i1.putExtra("type", Bussiness.DIALOG_DELETE);
                startActivityForResult(i1, 10);
            }
        });
        promoteAdapter2.setOnAddClickListener(new ImagelistAdapter.OnAddButtonClickLitener() {
            @Override
            public void onClick() {
                inSertImage(11);
            }
        });
        promoteAdapter2.setOnDeleteClickListener(new ImagelistAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                position = pos;
                Intent i1 = new Intent(context, AlertActivity.class);
                i1.putExtra("type", Bussiness.DIALOG_DELETE);
                startActivityForResult(i1, 11);
            }
        });
        promoteAdapter3.setOnAddClickListener(new ImagelistAdapter.OnAddButtonClickLitener() {
            @Override
            public void onClick() {
                inSertImage(12);
            }
        });
        promoteAdapter3.setOnDeleteClickListener(new ImagelistAdapter.OnDeleteButtonClickLitener() {
            @Override
            public void onClick(int pos) {
                position = pos;
                Intent i1 = new Intent(context, AlertActivity.class);
                i1.putExtra("type", Bussiness.DIALOG_DELETE);
                startActivityForResult(i1, 12);
            }
        });
    }

    //添加点击
    private void inSertImage(int listId) {
        // The stored id is read when the upload response arrives, so the image goes to whichever
        // slot was tapped last at that moment.
        uploadListId = listId;
        // The user's camera, gallery or cancel choice comes back through OnSelected.
        mSelectPicturePopupWindow.showPopupWindow(this);
    }

    /**
     * 上传图片，成功后加入当前选择的图片列表
     *
     * @param file
     */
    public void upLoadFile(File file, final boolean isBack, final Bitmap bitmap, final int type) {
        // Sends the file as a multipart upload. On success the server returns the stored path in
        // the path field.
        RequestParams params = new RequestParams();//存放请求参数
        try {
            //设置上传文件的名字
            params.put("name", SharedPreferenceUtils.getStringValue(this, "token") + "_" + String.valueOf(System.currentTimeMillis()));
            //在RequestParams中传入文件即可同时传输文件参数，key是服务器端参数名，value类型为File
            params.put("file", file);
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, nothing is sent and a failure toast is shown.
            e.printStackTrace();
            Utils.showToast("图片上传失败", this);
            return;
        }

        MyApplication.getClient().post("https://res.example/app/Resource/Basic/uploadPhoto", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                Log.e("UploadPhotoActivity", "uploadPhoto");
                // The shared dialog is shown only if it is not already visible, e.g. from getData.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                Log.e("UploadPhotoActivity", jsonObject.toString());
                int code = jsonObject.optInt("code");
                String codeinfo = jsonObject.optString("codeinfo");
                if (Bussiness.COMMON_SUCCESS == code) {
                    String path = jsonObject.optString("path");
                    // Appends the returned path and the local thumbnail to the slot named by
                    // uploadListId, keeping both of its lists the same length. An id outside 1 to
                    // 12 changes nothing.
                    switch (uploadListId) {
                        case 1:
                            receiptImgUrlArrayList.add(path);
                            receiptBitmapList.add(bitmap);
                            break;
                        case 2:
                            meetingImgUrlArrayList1.add(path);
                            meetingBitmapList1.add(bitmap);
                            break;
                        case 3:
                            meetingImgUrlArrayList2.add(path);
                            meetingBitmapList2.add(bitmap);
                            break;
                        case 4:
                            meetingImgUrlArrayList3.add(path);
                            meetingBitmapList3.add(bitmap);
                            break;
                        case 5:
                            meetingImgUrlArrayList4.add(path);
                            meetingBitmapList4.add(bitmap);
                            break;
                        case 6:
                            meetingImgUrlArrayList5.add(path);
                            meetingBitmapList5.add(bitmap);
                            break;
                        case 7:
                            adImgUrlArrayList1.add(path);
                            adBitmapList1.add(bitmap);
                            break;
                        case 8:
                            adImgUrlArrayList2.add(path);
                            adBitmapList2.add(bitmap);
                            break;
                        case 9:
                            adImgUrlArrayList3.add(path);
                            adBitmapList3.add(bitmap);
                            break;
                        case 10:
                            promoteImgUrlArrayList1.add(path);
                            promoteBitmapList1.add(bitmap);
                            break;
                        case 11:
                            promoteImgUrlArrayList2.add(path);
                            promoteBitmapList2.add(bitmap);
                            break;
                        case 12:
                            promoteImgUrlArrayList3.add(path);
                            promoteBitmapList3.add(bitmap);
                            break;
                    }
                } else if (Bussiness.COMMON_TOKEN_ERROR == code) {
                    // A token error opens login and closes this screen, and the image is not
                    // added.
                    openLoginActivity();
                    Utils.showToast(codeinfo, ExpenseSubmitActivity.this);
                    finish();
                } else {
                    Utils.showToast("图片上传失败", ExpenseSubmitActivity.this);
                }
                // All twelve adapters are refreshed, whichever slot changed and whether or not the
                // upload succeeded.
                receiptAdapter.notifyDataSetChanged();
                meetingAdapter1.notifyDataSetChanged();
                meetingAdapter2.notifyDataSetChanged();
                meetingAdapter3.notifyDataSetChanged();
                meetingAdapter4.notifyDataSetChanged();
                meetingAdapter5.notifyDataSetChanged();
                adAdapter1.notifyDataSetChanged();
                adAdapter2.notifyDataSetChanged();
                adAdapter3.notifyDataSetChanged();
                promoteAdapter1.notifyDataSetChanged();
                promoteAdapter2.notifyDataSetChanged();
                promoteAdapter3.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A network failure is only logged. No list changes, and onFinish still dismisses
                // the dialog.
                Log.e("UploadPhotoActivity", throwable.toString());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * 图片弹窗点击事件回调
     */
    @Override
    public void OnSelected(View v, int position) {
        // Position 0 opens the picker straight into the camera, position 1 opens the gallery grid
        // and position 2 only closes the popup. Both picker paths return to onActivityResult with
        // REQUEST_CODE_SELECT.
        switch (position) {
            case 0:
                Intent intent = new Intent(context, ImageGridActivity.class);
                intent.putExtra("TAKE", true); // 是否是直接打开相机
                startActivityForResult(intent, REQUEST_CODE_SELECT);
                mSelectPicturePopupWindow.dismissPopupWindow();
                break;
            case 1:
                Intent intent1 = new Intent(context, ImageGridActivity.class);
                startActivityForResult(intent1, REQUEST_CODE_SELECT);
                mSelectPicturePopupWindow.dismissPopupWindow();
                break;
            case 2:
                mSelectPicturePopupWindow.dismissPopupWindow();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004 为图片选择器返回所选图片的结果码
        if (resultCode == 1004 && data != null && requestCode == REQUEST_CODE_SELECT) {
            // Only the first selected image is used.
            images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null) {
                String path = images.get(0).path;
                File file = new File(Uri.decode(path));
                // Files over 500 KB are downsampled and re-encoded before upload. E.g. 600,000
                // bytes gives 585 by integer division and is compressed, while 512,000 bytes gives
                // exactly 500 and is uploaded as is.
                if (file != null && file.length() / 1024 > 500) {
                    // The compressed copy is always written to the same temp.jpg file, replacing
                    // the previous one.
                    file = new File(saveMyBitmap("temp.jpg", getPressedBitmap(Uri.decode(path), 800, 800)));//压缩图片
                    // This recycles the static bitmap filled by getPressedBitmap. The next line
                    // decodes the thumbnail from the saved file, not from this bitmap.
                    bitmap.recycle();
                }
                // The thumbnail is a full decode of the file being uploaded, so it shows exactly
                // what the server receives.
                upLoadFile(file, false, BitmapFactory.decodeFile(file.getPath()), type);
            }
        }
        // Delete confirmations use request codes 1 to 12, matching the slot ids in initAdapter.
        // Each one removes index position from both parallel lists and then refreshes that grid
        // only.
        if (resultCode == RESULT_OK) {
            //删除后回调
            if (requestCode == 1) {
                receiptImgUrlArrayList.remove(position);
                receiptBitmapList.remove(position);
                receiptAdapter.notifyDataSetChanged();
            }
            if (requestCode == 2) {
                meetingImgUrlArrayList1.remove(position);
                meetingBitmapList1.remove(position);
                meetingAdapter1.notifyDataSetChanged();
            }
            if (requestCode == 3) {
                meetingImgUrlArrayList2.remove(position);
                meetingBitmapList2.remove(position);
                meetingAdapter2.notifyDataSetChanged();
            }
            if (requestCode == 4) {
                meetingImgUrlArrayList3.remove(position);
                meetingBitmapList3.remove(position);
                meetingAdapter3.notifyDataSetChanged();
            }
            if (requestCode == 5) {
                meetingImgUrlArrayList4.remove(position);
                meetingBitmapList4.remove(position);
                meetingAdapter4.notifyDataSetChanged();
            }
            if (requestCode == 6) {
                meetingImgUrlArrayList5.remove(position);
                meetingBitmapList5.remove(position);
                meetingAdapter5.notifyDataSetChanged();
            }
            if (requestCode == 7) {
                adImgUrlArrayList1.remove(position);
                adBitmapList1.remove(position);
                adAdapter1.notifyDataSetChanged();
            }
            if (requestCode == 8) {
                adImgUrlArrayList2.remove(position);
                adBitmapList2.remove(position);
                adAdapter2.notifyDataSetChanged();
            }
            if (requestCode == 9) {
                adImgUrlArrayList3.remove(position);
                adBitmapList3.remove(position);
                adAdapter3.notifyDataSetChanged();
            }
            if (requestCode == 10) {
                promoteImgUrlArrayList1.remove(position);
                promoteBitmapList1.remove(position);
                promoteAdapter1.notifyDataSetChanged();
            }
            if (requestCode == 11) {
                promoteImgUrlArrayList2.remove(position);
                promoteBitmapList2.remove(position);
                promoteAdapter2.notifyDataSetChanged();
            }
            if (requestCode == 12) {
                promoteImgUrlArrayList3.remove(position);
                promoteBitmapList3.remove(position);
                promoteAdapter3.notifyDataSetChanged();
            }
        }
    }

    //获取按比例缩放后的图片
    private Bitmap getPressedBitmap(String srcPath, int width, int higth) {

        // Two-pass decode: the first pass with inJustDecodeBounds reads only the image size, and
        // the second decodes pixels using the sample size worked out from that size.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 先只读取图片尺寸
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inSampleSize = getBitmapSampleSize(newOpts, width, higth);
        newOpts.inJustDecodeBounds = false;

        // The result is also kept in the static bitmap field so that onActivityResult can recycle
        // it after saving.
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }

    //获得压缩后图片的路径
    private String saveMyBitmap(String filename, Bitmap bit) {
        // Writes into a fixed folder on external storage. mkdir creates only that last folder, not
        // any missing parents.
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/doctor/";
        String filePath = baseDir + filename;
        File dir = new File(baseDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File f = new File(filePath);
        try {
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            // JPEG quality 100, so the smaller file comes from the downsampling in
            // getPressedBitmap, not from stronger compression.
            bit.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The path is returned even if writing failed; the exception is only logged.
        return filePath;
    }

    /**
     * Divides the longer side by its target. E.g. 4000x3000 with width 800 gives 5, 3000x4000 with
     * height 800 gives 5, and 1000x900 gives 1; a square image uses the width branch. The decoder
     * rounds the factor down to a power of two, so 5 works as 4 and 4000x3000 decodes to about
     * 1000x750.
     */
    private int getBitmapSampleSize(BitmapFactory.Options newOpts, int width,
                                    int higth) {
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int be = 1;
        if (w >= h && w > width) {
            be = w / width;
        } else if (w < h && h > higth) {
            be = h / higth;
        }
        // Keeps the factor at least 1, which means a full-size decode.
        if (be <= 0) {
            be = 1;
        }
        return be;
    }

    //费用事由选择
    @Override
    public void OnTypeSelected(View v, int position) {
        // Positions 0 to 3 set type to 1 through 4 and show the matching group, while position 4
        // only closes the popup. Images already added to other groups stay in their lists but are
        // neither checked nor sent unless that type is chosen again.
        switch (position) {
            case 0:
                ll_meeting.setVisibility(View.GONE);
                ll_ad.setVisibility(View.GONE);
                ll_promote.setVisibility(View.GONE);
                tv_select.setText("差旅费报销 >");
                tv_content.setText("出差事由");
                mSelectExenseTypePopwindow.dismissPopupWindow();
                type = 1;
                break;
            case 1:
                ll_meeting.setVisibility(View.VISIBLE);
                ll_ad.setVisibility(View.GONE);
                ll_promote.setVisibility(View.GONE);
                tv_select.setText("会议费报销 >");
                tv_content.setText("费用内容");
                mSelectExenseTypePopwindow.dismissPopupWindow();
                type = 2;
                break;
            case 2:
                ll_meeting.setVisibility(View.GONE);
                ll_ad.setVisibility(View.VISIBLE);
                ll_promote.setVisibility(View.GONE);
                tv_select.setText("广告宣传费 >");
                tv_content.setText("费用内容");
                mSelectExenseTypePopwindow.dismissPopupWindow();
                type = 3;
                break;
            case 3:
                ll_meeting.setVisibility(View.GONE);
                ll_ad.setVisibility(View.GONE);
                ll_promote.setVisibility(View.VISIBLE);
                tv_select.setText("推广咨询费 >");
                tv_content.setText("费用内容");
                mSelectExenseTypePopwindow.dismissPopupWindow();
                type = 4;
                break;
            case 4:
                mSelectExenseTypePopwindow.dismissPopupWindow();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the bitmap lists are cleared here; the URL lists are replaced the next time
        // onCreate runs.
        receiptBitmapList.clear();
        meetingBitmapList1.clear();
        meetingBitmapList2.clear();
        meetingBitmapList3.clear();
        meetingBitmapList4.clear();
        meetingBitmapList5.clear();
        adBitmapList1.clear();
        adBitmapList2.clear();
        adBitmapList3.clear();
        promoteBitmapList1.clear();
        promoteBitmapList2.clear();
        promoteBitmapList3.clear();
    }

    /**
     * Fetches the remaining claimable amount and shows it in tv_expense_money with two decimals,
     * where checkAndSubmit reads it back as the limit.
     */
    private void getData() {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", SharedPreferenceUtils.getStringValue(this, "user_phone"));
        map.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
        RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);
        MyApplication.getClient().get("https://oa.example/Index/getMainData", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                Log.e("fragmentMain", "https://oa.example/Index/getMainData");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                Log.e("fragmentMain", jsonObject.toString());
                int code = jsonObject.optInt("code");
                String codeinfo = jsonObject.optString("codeinfo");
                if (Bussiness.COMMON_SUCCESS == code) {
                    // expenseProcessing is the amount returned by the server; the lines below add
                    // the record's own amount to it in edit mode.
                    String expenseProcessing = jsonObject.optString("expenseProcessing");
                    //编辑时额度为接口返回值加上当前单据金额（状态为3时除外），新建时等于接口返回
                    float money = 0;
                    // E.g. 300 returned and a record amount of 200: edit shows 500.00 unless the
                    // record status is 3, which shows 300.00, and create shows 300.00.
                    if (mode.equals("edit")) {
                        if (data.getStatus() == 3) {
                            money = Float.valueOf(expenseProcessing);
                        } else {
                            money = Float.valueOf(data.getMoney()) + Float.valueOf(expenseProcessing);
                        }
                    } else if (mode.equals("create")) {
                        money = Float.valueOf(expenseProcessing);
                    }
                    // Zero or a negative value shows 0.00, so any positive amount then fails the
                    // limit check in checkAndSubmit.
                    if (money > 0) {
                        tv_expense_money.setText(String.format("%.2f", money));
                    } else {
                        tv_expense_money.setText("0.00");
                    }
                } else if (Bussiness.COMMON_TOKEN_ERROR == code) {
                    // A token error opens login and closes the main screen through its static
                    // instance, while this activity itself stays open.
                    openLoginActivity();
                    Utils.showToast(codeinfo, ExpenseSubmitActivity.this);
                    MainActivity.getInstance().finish();
                } else {
                    Utils.showToast(codeinfo, ExpenseSubmitActivity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("fragmentMain", throwable.toString());
                // A failure only shows a retry toast. The limit text stays as it was, or empty,
                // and an empty limit blocks submission.
                Utils.showToast("链接超时，请重试", ExpenseSubmitActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }
}
