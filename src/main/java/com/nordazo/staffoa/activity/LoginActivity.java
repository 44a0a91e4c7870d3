/*
 * Launch screen and phone-plus-code sign-in. onCreate first routes a user who hasn't finished the
 * guide to GuideActivity, and a user already marked "login_success" to MainActivity, finishing
 * itself either way. Only otherwise does it show the form. Both buttons validate the phone number;
 * one asks the server for a code, the other posts phone and code to log in. A successful login
 * stores the profile fields in shared preferences. It then opens FirstLoginActivity when issubmit
 * isn't "1", or else sets the push alias, marks login_success and opens MainActivity. One loading
 * dialog is shown in onStart and dismissed in onFinish of each request.
 */
package com.nordazo.staffoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;
import com.nordazo.staffoa.view.LoadingProgressDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录（启动页）
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned at the top of onCreate, before the redirect checks, so it can refer to an activity
	 * that has already finished itself. It is null until the first onCreate.
	 */
	private static LoginActivity instance;
	private EditText et_phone;
	private EditText et_code;
	private Button btn_get_code;
	private Button btn_login;
	private LoadingProgressDialog dialog;

	public static LoginActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The guide check comes first, so a user without "guideRun" always sees the guide even if
		// login_success is set. The return after finish keeps setContentView and initView from
		// running.
		if (!SharedPreferenceUtils.getBooleanValue(this, "guideRun", false)) {
			startActivity(new Intent(this, GuideActivity.class));
			finish();
			return;
		}
		if (SharedPreferenceUtils.getBooleanValue(this, "login_success", false)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		// The back key dismisses the dialog but a touch outside doesn't. Dismissing it doesn't
		// stop the request, and onFinish dismisses it again.
		dialog = new LoadingProgressDialog(this).createDialog();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_get_code.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share these phone checks, so an empty or malformed number stops either
		// action before the switch. The code field is checked only for login.
		String phone = et_phone.getText().toString().trim();
		if (!Utils.isNotEmptyString(phone)) {
			Utils.showToast("请输入手机号码", this);
			return;
		}
		if (!Utils.isChinaPhoneLegal(phone)) {
			Utils.showToast("请输入正确手机号", this);
			return;
		}
		switch (v.getId()) {
			case R.id.btn_get_code:
				getValidateCode(phone);
				break;
			case R.id.btn_login:
				String code = et_code.getText().toString().trim();
				if (!Utils.isNotEmptyString(code)) {
					Utils.showToast("请输入验证码", this);
					break;
				}
				login(phone, code);
				break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getValidateCode(String phone) {
		Map<String, Object> map = new HashMap<>();
		map.put("mobile", phone);
		RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);
		MyApplication.getClient().post("https://oa-server.example/Login/getValidateCode", requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The check keeps show from being called on a dialog that is already visible.
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				Log.e("getValidateCode", "code=" + jsonObject.optInt("code"));
				// The server's codeinfo is shown whatever the code value is; the code itself only
				// goes to the log.
				Utils.showToast(jsonObject.optString("codeinfo"), LoginActivity.this);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Utils.showToast("网络连接超时，请重试", LoginActivity.this);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success and after failure, so the dialog closes whenever the
				// request ends.
				dialog.dismiss();
			}
		});
	}

	/**
	 * 登录
	 */
	private void login(final String phone, String validateCode) {
		// phone is final because the success callback saves it and builds the push alias from it.
		Map<String, Object> map = new HashMap<>();
		map.put("mobile", phone);
		map.put("validateCode", validateCode);
		RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);
		MyApplication.getClient().post("https://oa-server.example/Login/login", requestParams, new JsonHttpResponseHandler() {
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
				String codeinfo = jsonObject.optString("codeinfo");
				// the reply holds the token and ID number, so only the code is logged
				Log.e("login", "code=" + code);
				if (Bussiness.COMMON_SUCCESS == code) {
					// These fields are saved on every successful login, before the branch, so they
					// are stored whether or not the profile has been submitted.
					SharedPreferenceUtils.saveStringValue(LoginActivity.this, "user_phone", phone);
					SharedPreferenceUtils.saveStringValue(LoginActivity.this, "token", jsonObject.optString("token"));
					SharedPreferenceUtils.saveStringValue(LoginActivity.this, "headimg", jsonObject.optString("headimg"));
					SharedPreferenceUtils.saveStringValue(LoginActivity.this, "realname", jsonObject.optString("realname"));
					SharedPreferenceUtils.saveStringValue(LoginActivity.this, "IDCardNo", jsonObject.optString("IDCardNo"));
					SharedPreferenceUtils.saveStringValue(LoginActivity.this, "bankAccountName", jsonObject.optString("bankAccountName"));
					// Any issubmit other than "1" counts as not submitted, including a missing
					// field, which optString returns as "". On that path login_success is not set
					// and this activity isn't finished, so it stays underneath FirstLoginActivity.
					if (!"1".equals(jsonObject.optString("issubmit"))) {
						// 首次登录，先填写个人资料
						Intent intent = new Intent(LoginActivity.this, FirstLoginActivity.class);
						intent.putExtra("is_from_main", false);
						startActivity(intent);
					} else {
						// The alias is "oa_" followed by the phone number typed on the form.
						Utils.setAlias("oa_" + phone);
						SharedPreferenceUtils.saveBooleanValue(LoginActivity.this, "login_success", true);
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
					}
				} else {
					// A code other than COMMON_SUCCESS opens AlertActivity with the server's
					// codeinfo and DIALOG_LOGIN_FAILED. The form stays open with its input for
					// another try.
					Intent i = new Intent(LoginActivity.this, AlertActivity.class);
					i.putExtra("type", Bussiness.DIALOG_LOGIN_FAILED);
					i.putExtra("alert", codeinfo);
					startActivity(i);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Every failure reported here shows the same toast, whatever the status code.
				Utils.showToast("网络连接超时，请重试", LoginActivity.this);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
		});
	}
}
