/*
 * Lets the user pay for a sign-up order (singupid from the launching intent) through Alipay,
 * UnionPay or JD Pay, then opens MeetingActivity on success. On every resume it asks the server
 * which payment channels are on, saves the four flags and hides the rows whose flag is "0".
 * Pressing the pay button posts the order id to the chosen provider's server endpoint under a
 * non-cancelable loading dialog, then hands the returned order data to that provider's SDK. Alipay
 * results come back through mHandler from a worker thread, UnionPay and JD Pay results through
 * onActivityResult.
 */
package com.nordazo.staffoa.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.bean.PayResult;
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;
import com.nordazo.staffoa.view.LoadingProgressDialog;
import com.jdpaysdk.author.JDPayAuthor;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private LinearLayout ll_back, ll_wxpay, ll_alipay, ll_unionpay, ll_jdpay;
	private LoadingProgressDialog dialog;
	private TextView tv_money;
	private RadioButton rb_alipay, rb_wxpay, rb_unionpay, rb_jdpay;
	private Button bt_pay;
	/**
	 * Points at the live activity from onCreate until onDestroy, so other code can reach the open
	 * pay screen through getInstance.
	 */
	private static PayActivity payInstance = null;
	private static String ckid;
	/**
	 * Filled from the launching intent in onCreate; title, name and phone are only forwarded to
	 * MeetingActivity after a successful payment.
	 */
	private String money = "", singupid = "", title = "",name="",phone="";
	/**
	 * Returns the live activity while one exists, otherwise constructs a new instance itself.
	 */
	public static PayActivity getInstance() {
		if (payInstance == null) {
			payInstance = new PayActivity();
		}
		return payInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_layout);
		context = this;
		payInstance = this;
		money = getIntent().getStringExtra("money");
		singupid = getIntent().getStringExtra("singupid");
		title=getIntent().getStringExtra("title");
		name=getIntent().getStringExtra("name");
		phone=getIntent().getStringExtra("phone");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);// 返回按钮
		tv_money = (TextView) findViewById(R.id.tv_money);
		ll_wxpay = (LinearLayout) findViewById(R.id.ll_wxpay);
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		ll_unionpay = (LinearLayout) findViewById(R.id.ll_unionpay);
		ll_jdpay = (LinearLayout) findViewById(R.id.ll_jdpay);
		rb_alipay = (RadioButton) findViewById(R.id.rb_alipay);
		rb_wxpay = (RadioButton) findViewById(R.id.rb_wxpay);
		rb_unionpay = (RadioButton) findViewById(R.id.rb_unionpay);
		rb_jdpay = (RadioButton) findViewById(R.id.rb_jdpay);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		ll_wxpay.setOnClickListener(this);
		ll_alipay.setOnClickListener(this);
		ll_unionpay.setOnClickListener(this);
		ll_jdpay.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		bt_pay.setOnClickListener(this);
		// Alipay starts selected, so pressing pay before touching any row goes to aliPayRequest.
		rb_alipay.setChecked(true);
		tv_money.setText(money);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so channel visibility is re-fetched each time, not
		// just once at creation.
		getSomePath(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so getInstance no longer hands out the destroyed activity.
		payInstance = null;
	}

	@Override
	public void onClick(View v) {
		// Any click first hides the soft keyboard for the clicked view's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_wxpay:
			// The radio buttons are kept exclusive by hand: each row click checks its own button
			// and unchecks the other three.
			rb_alipay.setChecked(false);
			rb_wxpay.setChecked(true);
			rb_unionpay.setChecked(false);
			rb_jdpay.setChecked(false);
			break;
		case R.id.ll_alipay:
			rb_alipay.setChecked(true);
			rb_wxpay.setChecked(false);
			rb_unionpay.setChecked(false);
			rb_jdpay.setChecked(false);
			break;
		case R.id.ll_unionpay:
			rb_unionpay.setChecked(true);
			rb_alipay.setChecked(false);
			rb_wxpay.setChecked(false);
			rb_jdpay.setChecked(false);
			break;
		case R.id.ll_jdpay:
			rb_unionpay.setChecked(false);
			rb_alipay.setChecked(false);
			rb_wxpay.setChecked(false);
			rb_jdpay.setChecked(true);
			break;
		// Checks buttons in order Alipay, UnionPay, JD Pay; the toast appears only when none of
		// the four is checked.
		case R.id.bt_pay:
			if (rb_alipay.isChecked()) {
				aliPayRequest();
			} else if (rb_unionpay.isChecked()) {
				unionPayRequest();
			} else if (rb_jdpay.isChecked()) {
				jdPayRequest();
			} else if (!rb_wxpay.isChecked()) {
				Utils.showToast("请选择一种支付方式", context);
			}
			break;

		}

	}

	private void aliPayRequest() {
		// The shared dialog field is replaced on each request; every network callback dismisses
		// whichever dialog was shown last.
		dialog = new LoadingProgressDialog(context).createDialog();
		dialog.setMessage("提交中...");
		dialog.setCancelable(false);
		dialog.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("oid", singupid);
		// Only the order id is sent; the endpoint answers with a code, a codeinfo message and the
		// provider payload.
		RequestParams params = Utils.formatUrlMap(this, map, false, false);
		MyApplication.getClient().post(context, "https://payment.example/pay/oa_pay/alipay/app.php", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network failure only closes the dialog; no message is shown and the user can
				// press pay again.
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				dialog.dismiss();
				if (jsonObject != null) {
					int code = jsonObject.optInt("code");
					String codeinfo = jsonObject.optString("codeinfo");
					// On success the "res" string is the signed Alipay order string handed
					// straight to payV2.
					if (code == Bussiness.COMMON_SUCCESS) {
						String orderInfo = jsonObject.optString("res");
						payV2(orderInfo);
					} else if (code == Bussiness.COMMON_TOKEN_ERROR) {
						openLoginActivity();
						Utils.showToast(codeinfo, PayActivity.this);
						finish();
					} else {
						Utils.showToast(codeinfo, PayActivity.this);
					}
				}
			}
		});
	}

	private static final int SDK_PAY_FLAG = 1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				String Stutas = "";
				// On success the meeting screen is opened with the forwarded fields and this
				// screen finishes; any other status is reported as cancelled.
				if (TextUtils.equals(resultStatus, "9000")) {
					Stutas = "支付成功！";
					Intent i=new Intent(context,MeetingActivity.class);
					i.putExtra("title",title);
					i.putExtra("name",name);
					i.putExtra("phone",phone);
					startActivity(i);
					finish();
				} else {
					Stutas = "支付已取消！";
				}
				Toast.makeText(context, Stutas, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};
	// 支付宝支付开始
	private void payV2(final String orderInfo) {
		// PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and the
		// result is passed back as an SDK_PAY_FLAG message.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	};

	// 支付宝支付结束
	// 银联支付开始
	private void unionPayRequest() {
		dialog = new LoadingProgressDialog(context).createDialog();
		dialog.setMessage("提交中...");
		dialog.setCancelable(false);
		dialog.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("oid", singupid);
		RequestParams params = Utils.formatUrlMap(this, map, false, false);
		// Same request shape as Alipay; on success the response carries a "tn" transaction number
		// instead of "res".
		MyApplication.getClient().post(context, "https://payment.example/pay/oa_pay/unionpay/pages/app.php", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				dialog.dismiss();
				if (jsonObject != null) {
					int code = jsonObject.optInt("code");
					String codeinfo = jsonObject.optString("codeinfo");
					if (code == Bussiness.COMMON_SUCCESS) {
						String tn = jsonObject.optString("tn");
						unionpay(tn);
					} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
						openLoginActivity();
						Utils.showToast(codeinfo, PayActivity.this);
						finish();
					} else {
						Utils.showToast(codeinfo, PayActivity.this);
					}
				}
			}
		});
	}

	private void unionpay(String tn) {
		String serverMode = "00";
		// Starts the UnionPay plugin with the server's tn; the result of that payment arrives
		// later in onActivityResult.
		int ret = UPPayAssistEx.startPay(this, null, null, tn, serverMode);
		// The return value is compared with PLUGIN_NEED_UPGRADE (2) and PLUGIN_NOT_INSTALLED (-1);
		// only those two cases show the install prompt.
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// The negative button carries the confirm text and runs the plugin install; the
			// positive one carries the cancel text and only closes the prompt.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(context);
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	public static final int PLUGIN_VALID = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		if (data != null) {
			String result;
			String msg = "";
			// resultCode 为 1024 时按京东支付结果解析，否则按银联结果解析
			if (1024 == resultCode) {
				result = data.getStringExtra("jdpay_Result");
				try {
					// If jdpay_Result is not valid JSON or lacks payStatus, the JSONException is
					// caught and no toast appears.
					JSONObject jObject = new JSONObject(result);
					String finalResult = jObject.getString("payStatus");
					if (finalResult.equals("JDP_PAY_SUCCESS")) {
						msg = "支付成功！";
						Intent i=new Intent(context,MeetingActivity.class);
						i.putExtra("title",title);
						i.putExtra("name",name);
						i.putExtra("phone",phone);
						startActivity(i);
						// Success on this path also opens the meeting screen and closes this one,
						// like the Alipay and UnionPay paths.
						finish();
					} else if (finalResult.equals("JDP_PAY_FAIL")) {
						msg = "支付失败！";
					} else if (finalResult.equals("JDP_PAY_CANCEL")) {
						msg = "用户取消了支付";
					} else {
						msg = "支付失败！";
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// UnionPay reports success, fail or cancel in pay_result, matched ignoring case;
				// any other value counts as a failure.
				result = data.getExtras().getString("pay_result");
				if (result.equalsIgnoreCase("success")) {
					msg = "支付成功！";
					Intent i=new Intent(context,MeetingActivity.class);
					i.putExtra("title",title);
					i.putExtra("name",name);
					i.putExtra("phone",phone);
					startActivity(i);
					finish();
				} else if (result.equalsIgnoreCase("fail")) {
					msg = "支付失败！";
				} else if (result.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				} else {
					msg = "支付失败！";
				}
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 银联支付结束
	// 京东支付开始
	private void jdPayRequest() {
		dialog = new LoadingProgressDialog(context).createDialog();
		dialog.setMessage("加载中...");
		dialog.setCancelable(false);
		dialog.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("oid", singupid);
		RequestParams params = Utils.formatUrlMap(this, map, false, false);
		MyApplication.getClient().post(context, "https://payment.example/pay/oa_pay/jdpay/action/app.php", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jo) {
				dialog.dismiss();
				try {
					String codeinfo = "";
					// When jo is null, code stays 0 and codeinfo empty, and code is then compared
					// like any server code.
					int code = 0;
					if (jo != null) {
						code = jo.optInt("code");
						// getString throws when codeinfo is absent, so such a response skips all
						// branches and ends in the catch.
						codeinfo = jo.getString("codeinfo");
					}
					if (code == Bussiness.COMMON_SUCCESS) {
						JSONObject jo1 = jo.optJSONObject("res");
						// Calls the one-argument overload, which launches the JD Pay SDK with the
						// "res" object.
						jdPayRequest(jo1);
					} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
						openLoginActivity();
						Utils.showToast(codeinfo, PayActivity.this);
						finish();
					} else {
						Utils.showToast(codeinfo, PayActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void jdPayRequest(JSONObject jo) {
		JDPayAuthor jdPayAuthor = new JDPayAuthor();
		String tradeNum = "";
		String signData = "";
		String merchant = "";
		try {
			// Each field is read only if present, so a missing key leaves that value empty rather
			// than throwing.
			if (jo.has("orderId")) {
				tradeNum = jo.getString("orderId");
			}
			if (jo.has("signdata")) {
				signData = jo.getString("signdata");
			}
			if (jo.has("merchant")) {
				merchant = jo.getString("merchant");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// All three of orderId, signdata and merchant must be non-empty; otherwise the JD Pay SDK
		// is not called and a toast is shown.
		if (Utils.isNotEmptyString(tradeNum) && Utils.isNotEmptyString(signData) && Utils.isNotEmptyString(merchant)) {
			jdPayAuthor.author(PayActivity.this, tradeNum, merchant, "YOUR_JDPAY_APP_ID", signData, "");
		} else {
			Toast.makeText(context, "京东支付暂不支持", Toast.LENGTH_SHORT).show();
		}
	}

	// 京东支付结束
	// 获取支付状态开始
	private void setPayStatus() {
		// Rows are only ever hidden, never shown again, so a channel switched off stays hidden for
		// the life of this activity instance.
		if (Utils.getAliPayStatus(context).equals("0")) {
			ll_alipay.setVisibility(View.GONE);
		}
		if (Utils.getUnionPayStatus(context).equals("0")) {
			ll_unionpay.setVisibility(View.GONE);
		}
		if (Utils.getJdPayStatus(context).equals("0")) {
			ll_jdpay.setVisibility(View.GONE);
		}
		if (Utils.getWxPayStatus(this).equals("0")) {
			ll_wxpay.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the stored phone and token; the parameter context shadows the field and is the one
	 * used to save the flags.
	 */
	private void getSomePath(final Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", SharedPreferenceUtils.getStringValue(this, "user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
		RequestParams params = Utils.formatUrlMap(this, map, false, false);
		MyApplication.getClient().post("https://api.example//Index/getSomePath", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			// Failure is ignored, leaving every row as it was.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jo) {
				if (jo != null) {
					try {
						int code = jo.optInt("code");
						String codeinfo = jo.optString("codeinfo");
						// The four oa*PayAndroid values are saved under wxpay, alipay, unionpay
						// and jdpay before setPayStatus reads the channel states.
						if (code == Bussiness.COMMON_SUCCESS) {
							String oaWxPayAndroid = jo.optString("oaWxPayAndroid");
							SharedPreferenceUtils.saveStringValue(context, "wxpay", oaWxPayAndroid);
							String oaAliPayAndroid = jo.optString("oaAliPayAndroid");
							SharedPreferenceUtils.saveStringValue(context, "alipay", oaAliPayAndroid);
							String oaUnionPayAndroid = jo.optString("oaUnionPayAndroid");
							SharedPreferenceUtils.saveStringValue(context, "unionpay", oaUnionPayAndroid);
							String oaJDPayAndroid = jo.optString("oaJDPayAndroid");
							SharedPreferenceUtils.saveStringValue(context, "jdpay", oaJDPayAndroid);
							setPayStatus();
						} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
							openLoginActivity();
							Utils.showToast(codeinfo, PayActivity.this);
							finish();
						} else {
							Utils.showToast(codeinfo, PayActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}
	// 获取支付状态结束

}
