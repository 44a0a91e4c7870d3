/*
 * Builds the home screen: when the view is created it binds the widgets, labels the half-month pay
 * period, loads the avatar from a stored URI and fetches the summary figures. All three HTTP calls
 * send the stored mobile and token as parameters. getData fills the position, activity, pay and
 * expense labels, getSomePath stores payment path strings and toggles the punch-in row, and punch
 * reports a clock-in result in a dialog. getData and punch share one loading dialog, and
 * pull-to-refresh, onResume and onHiddenChanged re-run the requests. Logout confirmation and token
 * errors send the user to the login screen.
 */
package com.nordazo.staffoa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.DialogUtils;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;
import com.nordazo.staffoa.view.LoadingProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 首页内容
 *
 */
@SuppressLint({"InlinedApi", "NewApi"})
public class FragmentMain extends BaseFragment implements View.OnClickListener {
	private TextView tv_user_name;
	private ImageView iv_icon;
	private ImageView iv_message;
	// Holds the real name read from preferences in InitView; it is shown once in tv_user_name and
	// not refreshed afterwards.
	private String name;
	private TextView tv_my_pay_more;
	private TextView tv_go_to_apply;
	private TextView tv_my_attendance;
	private TextView tv_office;
	private TextView tv_activity;
	private TextView tv_base_pay;
	private TextView tv_my_performance_pay;
	private TextView tv_apply_no;
	private TextView tv_apply_yes;
	private TextView tv_punch;
	private TextView tv_login_out;
	// Single loading dialog shared by getData and punch; each request shows it in onStart only if
	// it is not already showing, and dismisses it in onFinish.
	private LoadingProgressDialog dialog;
	// position through expenseProcessed hold the raw strings from the last successful getData
	// response; they are written and read only inside that callback.
	private String position;
	private String active;
	private String basicPay;
	private String meritPay;
	private String expenseProcessing;
	private String expenseProcessed;
	// Red-dot badge that onResume makes visible when any of the five stored message counters is
	// above zero.
	private TextView tv_point;
	private PullToRefreshScrollView pull_refresh_scrollview;
	// Time the last getData request finished, formatted HH:mm:ss for the pull-to-refresh header.
	private String refreshTime;
	// Punch-in row; its visibility follows the isPushin value returned by getSomePath.
	private LinearLayout ll_pushIn;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.fragment_main, null);
		InitView(view);
		return view;
	}

	private void InitView(View parentView) {
		pull_refresh_scrollview = (PullToRefreshScrollView) parentView.findViewById(R.id.pull_refresh_scrollview);
		
		ll_pushIn = (LinearLayout) parentView.findViewById(R.id.ll_pushin);

		tv_login_out = (TextView) parentView.findViewById(R.id.tv_login_out);
		iv_message = (ImageView) parentView.findViewById(R.id.iv_message);
		iv_icon = (ImageView) parentView.findViewById(R.id.iv_icon);

		tv_user_name = (TextView) parentView.findViewById(R.id.tv_user_name);
		tv_office = (TextView) parentView.findViewById(R.id.tv_office);
		tv_activity = (TextView) parentView.findViewById(R.id.tv_activity);
		tv_my_pay_more = (TextView) parentView.findViewById(R.id.tv_my_pay_more);
		tv_go_to_apply = (TextView) parentView.findViewById(R.id.tv_go_to_apply);

		tv_base_pay = (TextView) parentView.findViewById(R.id.tv_base_pay);
		tv_my_performance_pay = (TextView) parentView.findViewById(R.id.tv_my_performance_pay);
		tv_apply_no = (TextView) parentView.findViewById(R.id.tv_apply_no);
		tv_apply_yes = (TextView) parentView.findViewById(R.id.tv_apply_yes);
		tv_my_attendance = (TextView) parentView.findViewById(R.id.tv_my_attendance);

		tv_punch = (TextView) parentView.findViewById(R.id.tv_punch);
		// tv_time is labeled only here, once per view creation, so the pay-period text reflects
		// the day the view was built.
		TextView tv_time = (TextView) parentView.findViewById(R.id.tv_time);
		Calendar calendar = Calendar.getInstance();
		// Finds the month's last day: set the day to the 1st, then roll it back by one. Roll wraps
		// within the month without changing the month, so in a 30-day month the 1st rolls to the
		// 30th.
		calendar.set(Calendar.DATE, 1);// 把日期设置为当月第一天
		calendar.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
		int maxDate = calendar.get(Calendar.DATE);
		// Resets the calendar to now to read today's day. Days 1 to 15 get the first-half label
		// and any later day gets the second-half label, e.g. the 20th of a 31-day month shows
		// 16-31.
		Date date = new Date();
		calendar.setTime(date);
		if (calendar.get(Calendar.DAY_OF_MONTH) <= 15) {
			tv_time.setText("基本工资（1-15日）");
		} else {
			tv_time.setText("基本工资（16-" + maxDate + "日）");
		}

		// All clickable views route to onClick below; tv_point is bound afterwards and gets no
		// listener.
		tv_login_out.setOnClickListener(this);
		iv_message.setOnClickListener(this);
		iv_icon.setOnClickListener(this);
		tv_my_pay_more.setOnClickListener(this);
		tv_go_to_apply.setOnClickListener(this);
		tv_my_attendance.setOnClickListener(this);
		tv_punch.setOnClickListener(this);
		tv_point = (TextView) parentView.findViewById(R.id.tv_point);

		// The back key can cancel the dialog, but touching outside it does not.
		dialog = new LoadingProgressDialog(getContext()).createDialog();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		name = SharedPreferenceUtils.getStringValue(getContext(), "realname");
		Log.e("FragmentMain", SharedPreferenceUtils.getStringValue(getContext(), "realname"));
		tv_user_name.setText(name);

		// 加载头像
		String uri = SharedPreferenceUtils.getStringValue(getActivity(), "headimg");

		// An empty stored URI shows the default avatar instead. Images are cached on disk only,
		// decoded as RGB_565 and faded in over 1000 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.avatar_icon)
				.cacheInMemory(false).showImageOnLoading(R.mipmap.avatar_icon).showImageOnFail(R.mipmap.avatar_icon) // 加载失败的图片未加载成功图片也是这个
				.resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
		ImageLoader.getInstance().displayImage(uri, iv_icon, options);

		// A pull refreshes both the summary and the payment paths. The initial load below calls
		// only getData because onResume already calls getSomePath.
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getData();
				getSomePath(getActivity());
			}
		});
		// Only pulling down from the top starts a refresh.
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		getData();

	}

	// 点击事件监听
	@Override
	public void onClick(View v) {
		// Each clickable view opens its own screen, except tv_punch, which sends the punch request
		// directly.
		switch (v.getId()) {
		case R.id.iv_icon:
			Intent intent_personal = new Intent(getContext(), FirstLoginActivity.class);
			intent_personal.putExtra("is_from_main", true);
			startActivity(intent_personal);
			break;
		// 跳转消息界面
		case R.id.iv_message:
			Intent messageIntent = new Intent(getContext(), MessageActivity.class);
			startActivity(messageIntent);
			break;
		// 跳转我的报销申请
		case R.id.tv_go_to_apply:
			Intent muApplyIntent = new Intent(getContext(), MyApplyActivity.class);
			startActivity(muApplyIntent);
			break;
		// 退出登录
		case R.id.tv_login_out:
			// Logout asks for confirmation through AlertActivity with the DIALOG_EXIT type.
			// Request code 1 routes its result to the second switch in onActivityResult.
			Intent i = new Intent();
			i.setClass(getContext(), AlertActivity.class);
			i.putExtra("type", Bussiness.DIALOG_EXIT);
			this.startActivityForResult(i, 1);
			break;
		case R.id.tv_my_attendance:
			Intent intent = new Intent(getContext(), CalendarActivity.class);
			startActivity(intent);
			break;
		// 跳转我的工资界面
		case R.id.tv_my_pay_more:
			Intent myPayIntent = new Intent(getContext(), MyPayActivity.class);
			startActivity(myPayIntent);
			break;
		// 打卡
		case R.id.tv_punch:
			punch();
			break;
		default:
			break;
		}
	}

	// 处理其他界面回调(退出登录)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 clears the stored token, avatar URI, name and phone and resets
		// login_success before opening LoginActivity, so later requests read empty credentials.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// 清除token
				SharedPreferenceUtils.saveStringValue(getContext(), "token", "");
				// 清除用户信息
				SharedPreferenceUtils.saveStringValue(getContext(), "headimg", "");
				SharedPreferenceUtils.saveStringValue(getContext(), "realname", "");
				SharedPreferenceUtils.saveStringValue(getContext(), "user_phone", "");
				// 登录标识符设为false
				SharedPreferenceUtils.saveBooleanValue(getContext(), "login_success", false);
				
				Intent i = new Intent(getContext(), LoginActivity.class);
				startActivity(i);
				// Finishing MainActivity removes the home screen, so the user is left on the login
				// screen.
				MainActivity.getInstance().finish();
			}
			break;
		}
		// Request code 1 is the logout confirmation sent from onClick. Only RESULT_OK logs out;
		// any other result leaves the user on this screen.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// 重新登录
				openLoginActivity();
				// 关闭主界面
				MainActivity.getInstance().finish();
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unread counters default to 0 when absent, and any single positive counter is enough to
		// show the dot.
		int message1 = SharedPreferenceUtils.getIntValue(getActivity(), "message1", 0);
		int message2 = SharedPreferenceUtils.getIntValue(getActivity(), "message2", 0);
		int message3 = SharedPreferenceUtils.getIntValue(getActivity(), "message3", 0);
		int message4 = SharedPreferenceUtils.getIntValue(getActivity(), "message4", 0);
		int message5 = SharedPreferenceUtils.getIntValue(getActivity(), "message5", 0);
		if (message1 > 0 || message2 > 0 || message3 > 0 || message4 > 0 || message5 > 0) {
			tv_point.setVisibility(View.VISIBLE);
		} else {
			tv_point.setVisibility(View.GONE);
		}
		// Payment paths are fetched again every time the fragment resumes.
		getSomePath(getActivity());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing or hiding the fragment through a transaction does not call onResume, so the
		// paths are fetched again here when it becomes visible.
		if (!hidden) {
			getSomePath(getActivity());
		}
	}

	private void getSomePath(final Context context) {
		// Sends the stored mobile and token, formatted by Utils.formatUrlMap, as the other two
		// requests do.
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", SharedPreferenceUtils.getStringValue(context, "user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(context, "token"));
		RequestParams requestParams = Utils.formatUrlMap(context, map, false, false);
		MyApplication.getClient().post("https://oa-server.example//Index/getSomePath", requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
					}

					// Network and HTTP failures are ignored, and the previously stored paths stay
					// in place.
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject jo) {
						// Callbacks use the context captured when the request was made, not the
						// fragment's current one.
						if (jo != null) {
							try {
								int code = jo.optInt("code");
								String codeinfo = jo.optString("codeinfo");

								if (code == Bussiness.COMMON_SUCCESS) {
									// 获取支付路径
									String oaWxPayAndroid = jo.optString("oaWxPayAndroid");
									// Missing keys are stored as empty strings, because optString
									// returns an empty string when a key is absent.
									SharedPreferenceUtils.saveStringValue(context, "wxpay", oaWxPayAndroid);
									String oaAliPayAndroid = jo.optString("oaAliPayAndroid");
									SharedPreferenceUtils.saveStringValue(context, "alipay", oaAliPayAndroid);
									String oaUnionPayAndroid = jo.optString("oaUnionPayAndroid");
									SharedPreferenceUtils.saveStringValue(context, "unionpay", oaUnionPayAndroid);
									String oaJDPayAndroid = jo.optString("oaJDPayAndroid");
									SharedPreferenceUtils.saveStringValue(context, "jdpay", oaJDPayAndroid);
									String isPushin = jo.optString("isPushin");
									SharedPreferenceUtils.saveStringValue(context, "isPushin", isPushin);
									// Only a non-empty value other than "0" shows the punch-in
									// row: "1" shows it, while "0" or an empty value hides it.
									if(Utils.isNotEmptyString(isPushin)){
										if(isPushin.equals("0")){
											ll_pushIn.setVisibility(View.GONE);
										}else{
											ll_pushIn.setVisibility(View.VISIBLE);
										}
									}else{
										ll_pushIn.setVisibility(View.GONE);
									}
								} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
									openLoginActivity();
									Utils.showToast(codeinfo, context);
								} else {
									Utils.showToast(codeinfo, context);
								}

							} catch (Exception e) {
								// Any exception while reading the response or updating views is
								// only printed, which leaves the earlier state unchanged.
								e.printStackTrace();
							}
						}
					}
				});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 获取首页数据
	 * 
	 */
	private void getData() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", SharedPreferenceUtils.getStringValue(getContext(), "user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(getContext(), "token"));
		RequestParams requestParams = Utils.formatUrlMap(getContext(), map, false, false);
		MyApplication.getClient().get("https://oa-server.example/Index/getMainData", requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// punch shares this dialog, so it is shown only when it is not already on screen.
				if (!dialog.isShowing()) {
					dialog.show();
				}
				Log.e("fragmentMain", "https://oa-server.example/Index/getMainData=======");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				// The response may arrive after the fragment is detached; returning early avoids
				// touching views or calling getContext without an activity.
				if (getActivity() == null) {
					return;
				}
				Log.e("fragmentMain", jsonObject.toString());
				// 获取连接数据
				int code = jsonObject.optInt("code");
				String codeinfo = jsonObject.optString("codeinfo");
				if (Bussiness.COMMON_SUCCESS == code) {
					position = jsonObject.optString("position");
					active = jsonObject.optString("active");
					basicPay = jsonObject.optString("basicPay");
					meritPay = jsonObject.optString("meritPay");
					expenseProcessing = jsonObject.optString("expenseProcessing");
					expenseProcessed = jsonObject.optString("expenseProcessed");
					tv_office.setText(position);
					// 活跃度为0时
					Log.e("fragmentMain", active);
					// Activity value: exactly "0" becomes 0.00, an empty value becomes the
					// calculating text, a number is shown with two decimals (3.456 becomes 3.46),
					// and any other text is shown as received.
					if (active.equals("0")) {
						tv_activity.setText("0.00");
					} else if (!Utils.isNotEmptyString(active)) {
						tv_activity.setText("计算中");
					} else {
						try {
							tv_activity.setText(String.format("%.2f", Double.parseDouble(active)));
						} catch (NumberFormatException e) {
							tv_activity.setText(active);
						}
					}
					// Each amount is shown with two decimals, e.g. 1200 becomes 1200.00, and an
					// empty value shows 0.00.
					if (Utils.isNotEmptyString(basicPay)) {
						tv_base_pay.setText(String.format("%.2f", Double.parseDouble(basicPay)));
					} else {
						tv_base_pay.setText("0.00");
					}
					if (Utils.isNotEmptyString(meritPay)) {
						tv_my_performance_pay.setText(String.format("%.2f", Double.parseDouble(meritPay)));
					} else {
						tv_my_performance_pay.setText("0.00");
					}
					if (Utils.isNotEmptyString(expenseProcessing)) {
						tv_apply_no.setText(String.format("%.2f", Double.parseDouble(expenseProcessing)));
					} else {
						tv_apply_no.setText("0.00");
					}
					if (Utils.isNotEmptyString(expenseProcessed)) {
						tv_apply_yes.setText(String.format("%.2f", Double.parseDouble(expenseProcessed)));
					} else {
						tv_apply_yes.setText("0.00");
					}
				} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
					openLoginActivity();
					Utils.showToast(codeinfo, getContext());
					MainActivity.getInstance().finish();
				} else {
					Utils.showToast(codeinfo, getContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (getActivity() == null) {
					return;
				}
				// Any failure shows the same timeout-and-retry toast whatever the status code.
				Log.e("fragmentMain", throwable.toString());
				Utils.showToast("链接超时，请重试", getContext());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the refresh spinner always
				// stops and the last-updated label always advances, even when the request failed.
				pull_refresh_scrollview.onRefreshComplete();
				refreshTime = Utils.getCurrentTime("HH:mm:ss");
				pull_refresh_scrollview.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新:" + refreshTime);
				// Because the dialog is shared, this also closes it if a punch request showed it
				// and is still running.
				dialog.dismiss();
			}
		});
	}

	private void punch() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", SharedPreferenceUtils.getStringValue(getContext(), "user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(getContext(), "token"));
		RequestParams requestParams = Utils.formatUrlMap(getContext(), map, false, false);
		MyApplication.getClient().post("https://oa-server.example/Index/punchIn", requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (!dialog.isShowing()) {
					dialog.show();
				}
				Log.e("fragmentMain_punch", "https://oa-server.example/Index/punchIn=======");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				if (getActivity() == null) {
					return;
				}
				Log.e("fragmentMain_punch", jsonObject.toString());
				// 获取连接数据
				int code = jsonObject.optInt("code");
				String codeinfo = jsonObject.optString("codeinfo");
				// Success and code 3001 both open the punch dialog with the server message,
				// passing true and false respectively; other codes only show a toast.
				if (Bussiness.COMMON_SUCCESS == code) {
					// true表示时间可用
					DialogUtils.punchShow(getActivity(), true, codeinfo);
				} else if (3001 == code) {
					DialogUtils.punchShow(getActivity(), false, codeinfo);
				} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
					openLoginActivity();
					Utils.showToast(codeinfo, getContext());
					MainActivity.getInstance().finish();
				} else {
					Utils.showToast(codeinfo, getContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (getActivity() == null) {
					return;
				}
				Log.e("fragmentMain_punch", throwable.toString());
				// Failures show the same timeout-and-retry toast as getData.
				Utils.showToast("链接超时，请重试", getContext());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Dismissed after success or failure, which also closes the dialog for a getData
				// request still in flight.
				dialog.dismiss();
			}
		});
	}

}
