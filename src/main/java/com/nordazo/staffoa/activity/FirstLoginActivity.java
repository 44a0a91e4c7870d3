/*
 * Collects an employee's personal and payout details and submits them to the OA server: ID card
 * number, ID photos, bank account holder, bank name and card number. initView picks the mode from
 * the is_from_main extra. From the main screen it fetches the stored record with getMessage and
 * shows it masked; otherwise it prefills the ID number and account name from shared preferences.
 * Card numbers are typed into popup dialogs that validate them before filling both the form and
 * the IDCardNo/BankCardNo fields, and photos come back from UploadPhotoActivity. Saving goes
 * through an AlertActivity confirmation whose RESULT_OK triggers UploadMessage, and both requests
 * share one loading dialog.
 */
package com.nordazo.staffoa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.bean.BankInfoBean;
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.DialogUtils;
import com.nordazo.staffoa.utils.IDCard;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;
import com.nordazo.staffoa.view.LoadingProgressDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FirstLoginActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_icon;
	private TextView tv_user_name;
	private EditText et_id_card;
	private RelativeLayout rl_upload;
	private EditText et_bank_user_name;
	private EditText et_bank_name;
	private EditText et_bank_card_id;
	private Button btn_save;
	private TextView tv_upload;
	private TextView tv_back;
	/**
	 * Photo values come either from UploadPhotoActivity or from the server's frontPhoto/backPhoto;
	 * an empty string means not uploaded and blocks saving.
	 */
	private String IDCardFront = "";
	private String IDCardBack = "";
	private String user_headimg;
	private String user_realname;
	/**
	 * Server flag set by getMessage. "0" locks the ID, bank name and card fields and disables the
	 * upload row; "1" locks only the card field; any other value, including empty, leaves them
	 * editable.
	 */
	private String ifmodify = "";
	/**
	 * 是否来自主页
	 */
	private boolean isFromMain = true;
	/**
	 * Loading indicator shared by both requests: each onStart shows it if hidden, and each
	 * onFinish dismisses it.
	 */
	private LoadingProgressDialog dialog;

	/**
	 * These unmasked numbers are what gets validated and submitted. After getMessage the EditTexts
	 * may show masked text, so on save these values, not the field text, are used.
	 */
	private String IDCardNo = "";
	private String BankCardNo = "";

	private BankInfoBean bankinfobean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_login);
		initView();


	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (UploadPhotoActivity.bitmapFront != null) {
			UploadPhotoActivity.bitmapFront.recycle();
			UploadPhotoActivity.bitmapFront = null;
		}
		if (UploadPhotoActivity.bitmapBack != null) {
			UploadPhotoActivity.bitmapBack.recycle();
			UploadPhotoActivity.bitmapBack = null;
		}
	}
	private void initView() {
		dialog = new LoadingProgressDialog(this).createDialog();
		// The back key can cancel the indicator but touching outside cannot, so a running request
		// keeps it visible unless the user backs out.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		et_id_card = (EditText) findViewById(R.id.et_id_card);
		rl_upload = (RelativeLayout) findViewById(R.id.rl_upload);
		et_bank_user_name = (EditText) findViewById(R.id.et_bank_user_name);
		et_bank_name = (EditText) findViewById(R.id.et_bank_name);
		et_bank_card_id = (EditText) findViewById(R.id.et_bank_card_id);
		btn_save = (Button) findViewById(R.id.btn_save);
		tv_upload = (TextView) findViewById(R.id.tv_upload);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText("个人资料");
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl_upload.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		tv_back.setOnClickListener(this);

		user_headimg = SharedPreferenceUtils.getStringValue(this, "headimg");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.avatar_icon)
				.cacheInMemory(false)
				.showImageOnLoading(R.mipmap.avatar_icon)
				.showImageOnFail(R.mipmap.avatar_icon)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
		ImageLoader.getInstance().displayImage(user_headimg, iv_icon, options);
		user_realname = SharedPreferenceUtils.getStringValue(this, "realname");
		Log.e("FirstLoginActivity", user_realname);
		tv_user_name.setText(user_realname);
		// Defaults to true, so an Intent without the extra is treated as coming from the main
		// screen.
		isFromMain = getIntent().getBooleanExtra("is_from_main", true);
		if (isFromMain) {

			// In this mode the account holder name is read-only and the photos are taken as
			// already on the server, so the uploaded label is set before the fetch finishes.
			setIsFocuse(et_bank_user_name);
			tv_upload.setText("已上传");
			getMessage();
		} else {
			// A prefilled field is locked only when the stored value is non-empty; an empty
			// preference leaves the field editable.
			IDCardNo = SharedPreferenceUtils.getStringValue(this, "IDCardNo");
			String bankAccountName = SharedPreferenceUtils.getStringValue(this, "bankAccountName");
			if (Utils.isNotEmptyString(IDCardNo)) {
				et_id_card.setText(IDCardNo);
				setIsFocuse(et_id_card);
			}
			if (Utils.isNotEmptyString(bankAccountName)) {
				et_bank_user_name.setText(bankAccountName);
				setIsFocuse(et_bank_user_name);
			}
		}
		// Tap and long press both open the input dialog instead of typing directly; the long-press
		// handlers return false, so the event is not consumed.
		et_id_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idCardDialog();
			}
		});
		et_id_card.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				idCardDialog();
				return false;
			}
		});
		et_bank_card_id.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				bankCardDialog();
				return false;
			}
		});
		et_bank_card_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bankCardDialog();
			}
		});

	}

	/**
	 * Shows a 256×175 dp centred input dialog. OK shows a toast and keeps the dialog open on empty
	 * or invalid input, and copies a valid number into the form before closing. The local dialog
	 * shadows the loading-dialog field.
	 */
	private void idCardDialog() {
		View view = View.inflate(this, R.layout.dialog_input_id_card_no, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final EditText et_card = (EditText) view.findViewById(R.id.et_id_card);
		TextView btn_ok = (TextView) view.findViewById(R.id.tv_ok);
		TextView btn_canel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_title.setText("请输入身份证号");
		int dialogWidth = Utils.dp2px(this, 256);
		int dialogheight = Utils.dp2px(this, 175);
		final Dialog dialog = DialogUtils.show(this, view, dialogWidth, dialogheight, Gravity.CENTER, true);
		dialog.show();
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// IDCardNo is overwritten with whatever was typed even when validation then
					// fails, which is why saving checks it again.
					IDCardNo = et_card.getText().toString();
					if (!Utils.isNotEmptyString(IDCardNo)) {
						Utils.showToast("请输入身份证号", FirstLoginActivity.this);
					} else {
						if (!IDCard.IDCardValidate(IDCardNo)) {
							Utils.showToast("请输入正确的身份证号码", FirstLoginActivity.this);
						} else {
							et_id_card.setText(IDCardNo);
							dialog.dismiss();
						}

					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		btn_canel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


	}

	/**
	 * Works like idCardDialog for the bank card, except that BankCardNo is set only after
	 * Utils.checkBankCard passes. A BankInfoBean built from the number supplies the bank name for
	 * et_bank_name. This layout reuses the et_id_card id for its input.
	 */
	private void bankCardDialog() {
		View view = View.inflate(this, R.layout.dialog_input_back_card_no, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final EditText et_card = (EditText) view.findViewById(R.id.et_id_card);
		TextView btn_ok = (TextView) view.findViewById(R.id.tv_ok);
		TextView btn_canel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_title.setText("请输入银行卡号");
		int dialogWidth = Utils.dp2px(this, 256);
		int dialogheight = Utils.dp2px(this, 175);
		final Dialog dialog = DialogUtils.show(this, view, dialogWidth, dialogheight, Gravity.CENTER, true);
		dialog.show();
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Utils.isNotEmptyString(et_card.getText().toString())) {
					Utils.showToast("请输入银行卡号", FirstLoginActivity.this);
				}else {
					if (!Utils.checkBankCard(et_card.getText().toString())) {
						Utils.showToast("请输入正确的银行卡号码", FirstLoginActivity.this);
					} else {
						BankCardNo = et_card.getText().toString();
                        bankinfobean = new BankInfoBean(et_card.getText().toString());
						et_bank_name.setText(bankinfobean.getBankName());
						et_bank_card_id.setText(BankCardNo);
						dialog.dismiss();
					}
				}
			}
		});
		btn_canel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


	}

	// 去掉EditText焦点
	private void setIsFocuse(EditText view) {
		// Clearing the key listener as well as focusability stops keyboard input; the view's click
		// listeners are left untouched.
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		view.setKeyListener(null);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// Checks run in form order, and the first failure shows a toast and breaks, so only
			// one message appears per tap. If IDCard.IDCardValidate throws ParseException, the
			// trace is printed and the remaining checks still run.
			case R.id.btn_save:
				try {
					if (! Utils.isNotEmptyString(IDCardNo)) {
						Utils.showToast("请输入身份证号", FirstLoginActivity.this);
						break;
					}

					if (IDCard.IDCardValidate(IDCardNo)) {

					} else {
						Utils.showToast("请输入正确的身份证号码", FirstLoginActivity.this);
						break;
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (! Utils.isNotEmptyString(IDCardFront)) {
					Utils.showToast("请上传身份证正面照", FirstLoginActivity.this);
					break;
				}
				if (! Utils.isNotEmptyString(IDCardBack)) {
					Utils.showToast("请上传身份证反面照", FirstLoginActivity.this);
					break;
				}
				if (! Utils.isNotEmptyString(et_bank_user_name.getText().toString())) {
					Utils.showToast("请输入银行卡开户姓名", FirstLoginActivity.this);
					break;
				}
				if (! Utils.isNotEmptyString(BankCardNo)) {
					Utils.showToast("请输入银行卡号", FirstLoginActivity.this);
					break;
				}
				// Re-checks BankCardNo, which getMessage can fill from the server without going
				// through the dialog.
				if (Utils.checkBankCard(BankCardNo)) {

				} else {
					Utils.showToast("请输入正确的银行卡号码", FirstLoginActivity.this);
					break;
				}
				if (! Utils.isNotEmptyString(et_bank_name.getText().toString())) {
					Utils.showToast("请输入开户银行", FirstLoginActivity.this);
					break;
				}
				// Submission waits for the AlertActivity confirmation; onActivityResult matches
				// request code 0.
				Intent i = new Intent();
				i.setClass(this, AlertActivity.class);
				i.putExtra("type", Bussiness.DIALOG_PERSENAL_INFO);
				startActivityForResult(i, 0);

				break;
			case R.id.rl_upload:
				// From the main screen, ifmodify "0" makes the upload row do nothing. Otherwise
				// UploadPhotoActivity opens with the current photo values under request code 100.
				if (isFromMain) {
					if ("0".equals(ifmodify)) {


					} else {
						Intent intent = new Intent(this, UploadPhotoActivity.class);
						intent.putExtra("frontPhoto", IDCardFront);
						intent.putExtra("backPhoto", IDCardBack);
						startActivityForResult(intent, 100);
					}
				} else {
					Intent intent = new Intent(this, UploadPhotoActivity.class);
					intent.putExtra("frontPhoto", IDCardFront);
					intent.putExtra("backPhoto", IDCardBack);
					startActivityForResult(intent, 100);
				}
				break;
			case R.id.tv_back:
				finish();
				break;
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 ignores resultCode: any returned Intent updates whichever photo extras are
		// non-null and marks the row as uploaded. Request 0 uploads only on RESULT_OK, so
		// cancelling the confirmation sends nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (100 == requestCode) {
			if (data != null) {
				String front = data.getStringExtra("IDCardFront");
				String back = data.getStringExtra("IDCardBack");
				if (front != null) {
					IDCardFront = front;
				}
				if (back != null) {
					IDCardBack = back;
				}
				Log.e("FirstLoginActivity", IDCardFront + "|||" + "IDCardBack=" + IDCardBack);
				tv_upload.setText("已上传");
			}
		}
		if (requestCode == 0 && resultCode == RESULT_OK) {
			UploadMessage();
		}


	}

	/**
	 * 上传信息
	 */
	private void UploadMessage() {
		// Posts the form together with the stored mobile number and token, formatted by
		// Utils.formatUrlMap. Account holder and bank name come from the visible fields, while the
		// ID and card numbers come from the unmasked fields.
		Map<String, Object> map = new HashMap<>();
		map.put("mobile", SharedPreferenceUtils.getStringValue(this, "user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
		map.put("IDCardNo", IDCardNo);
		map.put("IDCardFront", IDCardFront);
		map.put("IDCardBack", IDCardBack);
		map.put("bankAccountName", et_bank_user_name.getText().toString());
		map.put("bankName", et_bank_name.getText().toString());
		map.put("bankCardNo", BankCardNo);
		// Type 500 is sent only on the path that did not come from the main screen.
		if (!isFromMain) {
			map.put("type", "500");
		}
		final RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);
		MyApplication.getClient().post("https://oa-server.example/Login/submitPersonalInfo", requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (! dialog.isShowing()) {
					dialog.show();
				}
				// request params carry the token and card numbers, so they are not logged
				Log.e("UploadMessage", "request started");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				int code = jsonObject.optInt("code");
				String codeinfo = jsonObject.optString("codeinfo");
				Log.e("UploadMessage", jsonObject.toString());
				// On success, the push alias "oa_" plus the phone number is set and login_success
				// is stored. From the main screen the activity just closes; otherwise MainActivity
				// starts and the LoginActivity instance is finished as well.
				if (Bussiness.COMMON_SUCCESS == code) {
					Utils.showToast(codeinfo, FirstLoginActivity.this);
					Utils.setAlias("oa_" + SharedPreferenceUtils.getStringValue(FirstLoginActivity.this, "user_phone"));
					SharedPreferenceUtils.saveBooleanValue(FirstLoginActivity.this, "login_success", true);
					if (isFromMain) {
						finish();
					} else {
						Intent intent = new Intent(FirstLoginActivity.this, MainActivity.class);
						startActivity(intent);
						LoginActivity.getInstance().finish();
						finish();
					}
					Utils.showToast(codeinfo, FirstLoginActivity.this);
				} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
					openLoginActivity();
					Utils.showToast(codeinfo, FirstLoginActivity.this);
					finish();
				} else {
					Utils.showToast(codeinfo, FirstLoginActivity.this);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Any failure, not only a timeout, shows the same timeout toast.
				Utils.showToast("网络连接超时，请重试", FirstLoginActivity.this);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so the indicator always closes.
				dialog.dismiss();
			}
		});

	}

	private void getMessage() {
		// Fetches the stored record using mobile and token. The error text is read from msg here,
		// while UploadMessage reads codeinfo.
		Map<String, Object> map = new HashMap<>();
		map.put("mobile", SharedPreferenceUtils.getStringValue(this, "user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
		final RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);
		MyApplication.getClient().get("https://oa-server.example/Login/getPersenalInfo", requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (! dialog.isShowing()) {
					dialog.show();
				}
				// request params carry the token, so they are not logged
				Log.e("getMessage", "request started");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				int code = jsonObject.optInt("code");
				String codeinfo = jsonObject.optString("msg");
				// the response holds ID and bank card numbers, so only the code is logged
				Log.e("getMessage", "code=" + code);

				if (Bussiness.COMMON_SUCCESS == code) {
					String idCard = jsonObject.optString("IDCardNo");
					String bankCard = jsonObject.optString("BankCardNo");
					String bankName = jsonObject.optString("BankName");
					String bankAccountName = jsonObject.optString("bankAccountName");
					// The photo values and ifmodify are overwritten even when the response lacks
					// those keys, because optString then returns an empty string.
					IDCardFront = jsonObject.optString("frontPhoto");
					IDCardBack = jsonObject.optString("backPhoto");
					ifmodify = jsonObject.optString("ifmodify");
					IDCardNo = idCard;
					// The ID display keeps the first five and last two characters around eleven
					// asterisks: 110101199001011234 shows as 11010***********34. A value shorter
					// than five characters is shown unmasked.
					if (idCard.length() >= 5) {
						String start = idCard.substring(0, 5);
						String end = idCard.substring(idCard.length() - 2, idCard.length());
						et_id_card.setText(start + "***********" + end);
					} else {
						et_id_card.setText(idCard);
					}

					et_id_card.setSelection(IDCardNo.length());
					et_bank_user_name.setText(bankAccountName);
					et_bank_name.setText(bankName);
					BankCardNo = bankCard;
					// The card display keeps the last four digits and stars the rest, so 16 digits
					// give 12 asterisks followed by the last four. With four digits or fewer the
					// loop runs zero times and the whole number is shown.
					String bankEnd = bankCard.substring(Math.max(bankCard.length() - 4, 0), bankCard.length());
					String mask = "";
					for (int i = 0; i < bankCard.length() - 4; i++) {
						mask = mask + "*";
					}
					et_bank_card_id.setText(mask + bankEnd);

					// Locking follows ifmodify after the values are filled, since setIsFocuse
					// blocks typing but not setText.
					if (Utils.isNotEmptyString(ifmodify)) {
						if ("0".equals(ifmodify)) {
							setIsFocuse(et_id_card);
							setIsFocuse(et_bank_name);
							setIsFocuse(et_bank_card_id);
						} else if ("1".equals(ifmodify)) {
							setIsFocuse(et_bank_card_id);
						}
					}
				} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
					openLoginActivity();
					Utils.showToast(codeinfo, FirstLoginActivity.this);
					finish();
				} else {
					Utils.showToast(codeinfo, FirstLoginActivity.this);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Utils.showToast("网络连接超时，请重试", FirstLoginActivity.this);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
		});

	}

}
