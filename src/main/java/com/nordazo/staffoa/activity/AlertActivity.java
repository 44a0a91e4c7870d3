/*
 * Shows a dialog-styled screen whose icon, message and buttons are chosen by the int extra "type",
 * with optional "alert" message and "title" extras. onCreate reads the extras, binds the views,
 * picks link detection and the title, then a switch on type turns parts of the layout on or off
 * and sets the message text. Confirm and "know" taps return RESULT_OK to the caller, cancel just
 * finishes, and the back key is not handled.
 */
package com.nordazo.staffoa.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.Utils;

/**
 * 提醒窗口Activity
 * 说明 根据传入的type显示不同类型的提醒窗口
 */
public class AlertActivity extends Activity implements View.OnClickListener{
	protected static final String TAG = "AlertActivity";

	/**提醒类型*/
	private int type;
	/**点击确定按钮*/
	private LinearLayout ll_confirm;
	/**点击取消按钮*/
	private LinearLayout ll_cancle;
	/**标题图片*/
	private ImageView iv_top;
	/**提示信息内容文本框*/
	private TextView tv_message;
	/**我知道了*/
	private LinearLayout ll_know;
	/**图标*/
	private LinearLayout ll_img;
	/**头部*/
	private LinearLayout ll_top;
	/**底部*/
	private LinearLayout ll_bottom_line;
	/**底部双按钮布局*/
	private LinearLayout ll_bottom;
	/**顶部标题布局*/
	private LinearLayout ll_title;
	/**顶部标题文本框*/
	private TextView tv_title;
	/**提示信息内容*/
	private String alertMsg = "";
	/**标题文本*/
	private String title = "";

	/**确定按钮文本框*/
	private TextView tv_confirm;
	/**取消按钮文本框*/
	private TextView tv_cancle;

	private Context context;
	/**
	 * requestWindowFeature must run before setContentView, because window features cannot be
	 * requested once content is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
        //接受Intent传值
		type = getIntent().getIntExtra("type", 0);
		// Both extras become null when absent, replacing the "" defaults, so every later use goes
		// through Utils.isNotEmptyString first.
		alertMsg = getIntent().getStringExtra("alert");
		title = getIntent().getStringExtra("title");
        //设置布局
        setContentView(R.layout.activity_alert_dialog);

		ll_title = (LinearLayout)findViewById(R.id.ll_title);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		// The icon row and the single "know" button start hidden, and only the switch cases that
		// need them make them visible again.
		ll_img.setVisibility(View.GONE);
		tv_title = (TextView)findViewById(R.id.tv_top);

		tv_message = (TextView) findViewById(R.id.tv_message);
		ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
		ll_cancle = (LinearLayout) findViewById(R.id.ll_cancle);
		ll_know = (LinearLayout) findViewById(R.id.ll_know);
		ll_know.setVisibility(View.GONE);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		ll_bottom_line =  (LinearLayout)findViewById(R.id.ll_bottom_line);
		ll_bottom = (LinearLayout)findViewById(R.id.ll_bottom);

		tv_confirm = (TextView)findViewById(R.id.tv_confirm);
		tv_cancle = (TextView)findViewById(R.id.tv_cancle);

        // ll_top and ll_bottom also get this listener, but onClick has no case for their ids, so
        // taps there do nothing.
        ll_confirm.setOnClickListener(this);
        ll_cancle.setOnClickListener(this);
        ll_top.setOnClickListener(this);
        ll_bottom.setOnClickListener(this);
		ll_know.setOnClickListener(this);

		if(Utils.isNotEmptyString(alertMsg)){
			if(alertMsg.contains("http")||alertMsg.contains("www")){
				tv_message.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
			}else{
				tv_message.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			}
		}

		// The title row is only turned on here, so an empty or missing title keeps whatever
		// visibility the layout gives it.
		if(Utils.isNotEmptyString(title)){
			ll_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}

		// Type 0, the default when no "type" extra is passed, changes nothing and sets no message
		// text. Cases 2 and DIALOG_LOGIN_FAILED are the only ones that show alertMsg, and both
		// swap confirm/cancel for the single "know" button. The remaining cases keep
		// confirm/cancel with fixed text.
		switch(type){
		case 0:
			break;
		case Bussiness.DIALOG_PERSENAL_INFO://头部保存上传，底部确认取消
			iv_top.setImageResource(R.mipmap.personal_info_save);
			iv_top.setVisibility(View.VISIBLE);
			ll_img.setVisibility(View.VISIBLE);
			tv_message.setText("信息填写成功，是否确认上传？");
			break;
		// Literal 2 gives a plain notice with no icon and only the "know" button, with the line
		// above the bottom hidden.
		case 2://无图标，知道了
			ll_know.setVisibility(View.VISIBLE);
			ll_confirm.setVisibility(View.GONE);
			ll_cancle.setVisibility(View.GONE);
			tv_message.setText(alertMsg);
			ll_bottom_line.setVisibility(View.GONE);
			break;
			case Bussiness.DIALOG_MEETTING://会议签到
				iv_top.setImageResource(R.mipmap.meet_sign);
				iv_top.setVisibility(View.VISIBLE);
				ll_img.setVisibility(View.VISIBLE);
				tv_message.setText("请核实您填写的信息无误，确认后将以您提交的信息作为参会核实的信息");
				break;
		case Bussiness.DIALOG_LOGIN_FAILED://登录失败图标，我知道了
			iv_top.setImageResource(R.mipmap.login_failure);
			iv_top.setVisibility(View.VISIBLE);
			ll_img.setVisibility(View.VISIBLE);
			ll_know.setVisibility(View.VISIBLE);
			ll_confirm.setVisibility(View.GONE);
			ll_cancle.setVisibility(View.GONE);
			ll_bottom_line.setVisibility(View.GONE);
			tv_message.setText(alertMsg);
			break;
		case Bussiness.DIALOG_DELETE://删除发票照片
			iv_top.setImageResource(R.mipmap.delete_dialog);
			iv_top.setVisibility(View.VISIBLE);
			ll_img.setVisibility(View.VISIBLE);
			tv_message.setText("是否删除该发票照片？");
			break;
		case Bussiness.DIALOG_SUBMIT://确认取消提交
			iv_top.setImageResource(R.mipmap.personal_info_save);
			iv_top.setVisibility(View.VISIBLE);
			ll_img.setVisibility(View.VISIBLE);
			tv_message.setText("确认提交发票报销信息？\n提交后财务根据提交内容审核。");
			break;
			// DIALOG_INTRODUCE and DIALOG_EXIT show no icon, only the message and the
			// confirm/cancel pair.
			case Bussiness.DIALOG_INTRODUCE:
				tv_message.setText(getResources().getString(R.string.introduce));
				break;
			case Bussiness.DIALOG_CANCLE://撤销上传凭证
				iv_top.setImageResource(R.mipmap.cancle_gray);
				iv_top.setVisibility(View.VISIBLE);
				ll_img.setVisibility(View.VISIBLE);
				tv_message.setText("确认是否撤销上传的报销凭证？");
				break;
			case Bussiness.DIALOG_EXIT:
				tv_message.setText("确认要退出登录吗？");
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		// Cancel finishes without setResult, so the caller sees RESULT_CANCELED. Confirm and
		// "know" both return RESULT_OK, which means the caller cannot tell them apart.
		switch (v.getId()) {
		case R.id.ll_cancle:
			this.finish();
			break;
		case R.id.ll_confirm:
		case R.id.ll_know:

			setResult(RESULT_OK);
			this.finish();
			break;
		}
	}

	/**
	 * Returning false without calling super skips Activity's default key handling, including
	 * back-key tracking, so the back key does not close this dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
