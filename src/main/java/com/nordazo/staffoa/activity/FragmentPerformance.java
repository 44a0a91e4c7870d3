/*
 * Shows a staff member's performance: a summary panel of totals fetched once, and a paged,
 * pull-to-refresh list that can switch between gift rows and recharge rows. Both list requests
 * write into the same liBaoList, mCurrentPage and isLast, and islibao records which kind the list
 * holds, so refresh and load-more repeat whichever request last filled page one. A page-one
 * response replaces the list and installs a fresh adapter, while later pages hand their rows to
 * the existing adapter. Every list request ends in onLoad, which turns both pull gestures back on
 * and stops their animations.
 */
package com.nordazo.staffoa.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.adapter.PerformanceGiftAdapter;
import com.nordazo.staffoa.bean.PerformanceGiftInfo;
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;
import com.nordazo.staffoa.view.LoadingProgressDialog;
import com.nordazo.staffoa.view.listview.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "NewApi" })
public class FragmentPerformance extends BaseFragment {

	private XListView listView;
	private PerformanceGiftAdapter performanceGiftAdapter;
	private TextView tv_personal;
	private TextView tv_group;
	private TextView tv_current_list;
	private TextView tv_change;
	private TextView tv_not_direct_operation;
	private TextView tv_direct_operation;
	private ImageView iv_nowifi;
	private TextView tv_no_message;
	private LinearLayout ll_no;

	// Backs the adapter for both list kinds. It is cleared and refilled on every page-one
	// response, and whether it is empty decides if the empty-state panel shows.
	private List<PerformanceGiftInfo> liBaoList = new ArrayList<PerformanceGiftInfo>();
	// True while the list holds gift rows. It changes only when a page-one response of the other
	// kind arrives, so a failed switch leaves the old mode in place.
	private boolean islibao = true;

	// The next page number to request, not the last one loaded: page one sets it to 2, and each
	// non-empty later page adds 1.
	private int mCurrentPage = 1;
	private int pageSize = 20;

	// Stays true until the switch button is first pressed. While it is true, a gift page-one
	// response leaves the header labels as the layout defines them.
	private boolean isFirst = true;
	// Set when a later page comes back empty. Load-more then only calls onLoad instead of sending
	// a request, and a refresh or a switch clears it.
	private boolean isLast = false;

	private LoadingProgressDialog dialog;
	// Raw summary values from the performance request, kept as the strings the server sent.
	private String total;
	private String percapita;
	private String notdirectnum;
	private String directnum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_performance, null);
		InitView(view);
		return view;
	}

	private void InitView(View view) {
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("工作业绩");
		((TextView) view.findViewById(R.id.tv_back)).setVisibility(View.GONE);
		// Only the recharge request's onStart shows this dialog, but both list requests dismiss it
		// when they finish.
		dialog = new LoadingProgressDialog(getContext()).createDialog();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		ll_no = (LinearLayout) view.findViewById(R.id.ll_no);
		iv_nowifi = (ImageView) view.findViewById(R.id.iv_nowifi);
		tv_no_message = (TextView) view.findViewById(R.id.tv_no_message);
		tv_not_direct_operation = (TextView) view.findViewById(R.id.tv_not_direct_operation);
		tv_direct_operation = (TextView) view.findViewById(R.id.tv_direct_operation);
		tv_personal = (TextView) view.findViewById(R.id.tv_personal);
		tv_group = (TextView) view.findViewById(R.id.tv_group);
		tv_current_list = (TextView) view.findViewById(R.id.tv_current_list);
		tv_change = (TextView) view.findViewById(R.id.tv_change);

		listView = (XListView) view.findViewById(R.id.listView);
		// Starting adapter over the shared list; the first gift response replaces it.
		performanceGiftAdapter = new PerformanceGiftAdapter(getContext(), liBaoList, islibao);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setAdapter(performanceGiftAdapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Load-more is off during a refresh, and refresh is off during a load-more, so the
				// two gestures cannot overlap. onLoad turns both back on.
				listView.setPullLoadEnable(false);
				// Starting again at page one makes the response replace the list rather than add
				// to it.
				mCurrentPage = 1;
				isLast = false;
				ll_no.setVisibility(View.GONE);
				if (islibao) {
					getLibaoData();
				} else {
					getRechargeData();
				}
			}

			@Override
			public void onLoadMore() {
				listView.setPullRefreshEnable(false);
				// After an empty page there is nothing more to fetch, so only the pull animation
				// is stopped.
				if (isLast) {
					onLoad();
				} else {
					if (islibao) {
						getLibaoData();
					} else {
						getRechargeData();
					}
				}
			}
		});
		// Requests page one of the other list kind. The labels, islibao and the adapter change
		// only when that response succeeds.
		tv_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records that the user has switched, so a later gift page-one response relabels
				// the header and sets islibao back to true.
				isFirst = false;
				mCurrentPage = 1;
				isLast = false;
				ll_no.setVisibility(View.GONE);
				if (islibao) {
					getRechargeData();
				} else {
					getLibaoData();
				}
			}
		});
		// Both requests are asynchronous and independent, so neither waits for the other's result.
		getData();
		getLibaoData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	// Fetches the summary figures using the stored phone number and token, and fills the four
	// summary views. It does not touch the list or the pull state.
	private void getData() {
		Map<String, Object> map = new HashMap<>();
		map.put("mobile", SharedPreferenceUtils.getStringValue(getContext(), "user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(getContext(), "token"));
		final RequestParams requestParams = Utils.formatUrlMap(getContext(), map, false, false);
		MyApplication.getClient().get("https://api.example/toprecord/getPerfermance", requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Log.e("FragmentPerformance", "https://api.example/toprecord/getPerfermance");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A response can arrive after the fragment is detached. Returning early keeps the
				// handler away from views and a null context.
				if (getActivity() == null) {
					return;
				}
				Log.e("FragmentPerformance", response.toString());
				int code = response.optInt("code");
				String codeinfo = response.optString("codeinfo");
				if (Bussiness.COMMON_SUCCESS == code) {
					total = response.optString("total");
					percapita = response.optString("percapita");
					notdirectnum = response.optString("notdirectnum");
					directnum = response.optString("directnum");

					// Money values are shown with two decimals, so "12.5" becomes "12.50", and an
					// empty value shows "0.00". The two counts are shown as sent.
					tv_group.setText(Utils.isNotEmptyString(total) ? String.format("%.2f", Double.parseDouble(total)) : "0.00");
					tv_direct_operation.setText(directnum);
					tv_personal.setText(Utils.isNotEmptyString(percapita) ? String.format("%.2f", Double.parseDouble(percapita)) : "0.00");
					tv_not_direct_operation.setText(notdirectnum);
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
				Log.e("FragmentPerformance", throwable.toString());
				Utils.showToast("链接超时，请重试", getContext());
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// Requests page mCurrentPage of gift rows; each row carries mobile, name, num and supername.
	private void getLibaoData() {
		Map<String, Object> map = new HashMap<>();
		map.put("mobile", SharedPreferenceUtils.getStringValue(getContext(), "user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(getContext(), "token"));
		map.put("pageNo", mCurrentPage);
		map.put("pageSize", pageSize);
		final RequestParams requestParams = Utils.formatUrlMap(getContext(), map, false, false);
		MyApplication.getClient().get("https://api.example/toprecord/getSaleData", requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Log.e("performance_libao", "https://api.example/toprecord/getSaleData");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (getActivity() == null) {
					return;
				}
				Log.e("performance_libao", response.toString());
				int code = response.optInt("code");
				String codeinfo = response.optString("codeinfo");
				if (Bussiness.COMMON_SUCCESS == code) {
					JSONArray jsonArray = response.optJSONArray("list");
					List<PerformanceGiftInfo> mList = new ArrayList<PerformanceGiftInfo>();
					// A missing list array gives an empty page rather than an error.
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						JSONObject rJSONObject = jsonArray.optJSONObject(i);
						PerformanceGiftInfo performanceGiftInfo = new PerformanceGiftInfo();
						performanceGiftInfo.setMobile(rJSONObject.optString("mobile"));
						performanceGiftInfo.setName(rJSONObject.optString("name"));
						performanceGiftInfo.setNum(rJSONObject.optString("num"));
						performanceGiftInfo.setSupername(rJSONObject.optString("supername"));
						mList.add(performanceGiftInfo);
					}
					// For page one, the shared list is replaced and the gift labels and islibao
					// are set if the user has switched. A new adapter flagged true is then
					// installed so the view redraws from scratch, and the next request asks for
					// page 2.
					if (mCurrentPage == 1) {
						liBaoList.clear();
						liBaoList.addAll(mList);
						if (performanceGiftAdapter != null) {
							performanceGiftAdapter = null;
						}
						if (!isFirst) {
							tv_change.setText("上月进货突出贡献");
							tv_current_list.setText("上月礼包突出贡献");
							islibao = true;
						}
						performanceGiftAdapter = new PerformanceGiftAdapter(getContext(), liBaoList, true);
						listView.setAdapter(performanceGiftAdapter);
						mCurrentPage = 2;
					} else {
						// Example with pageSize 20: if page 2 returns 20 rows, mCurrentPage moves
						// to 3; if page 3 then returns none, isLast is set and mCurrentPage stays
						// 3. A short but non-empty page does not set isLast.
						if (mList.size() != 0) {
							performanceGiftAdapter.setList(mList);
							mCurrentPage++;
						} else {
							isLast = true;
							Utils.showToast("已经是最后一条数据", getContext());
						}
					}
					performanceGiftAdapter.notifyDataSetChanged();
				} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
					openLoginActivity();
					Utils.showToast(codeinfo, getContext());
					MainActivity.getInstance().finish();
				} else {
					Utils.showToast(codeinfo, getContext());
				}
				// This runs for any response code, so a server error with no rows loaded still
				// shows the empty-content panel.
				if (liBaoList.size() == 0) {
					iv_nowifi.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.no_content));
					tv_no_message.setText("您还没有此类内容哦");
					ll_no.setVisibility(View.VISIBLE);
				} else {
					ll_no.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (getActivity() == null) {
					return;
				}
				Log.e("performance_libao", throwable.toString());
				Utils.showToast("连接超时，请重试", getContext());
				// On failure, the no-network image appears only when nothing is loaded; rows
				// already loaded stay visible.
				if (liBaoList.size() == 0) {
					iv_nowifi.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.no_wifi));
					tv_no_message.setText("网络状态待提升，请刷新重试");
					ll_no.setVisibility(View.VISIBLE);
				} else {
					ll_no.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				onLoad();
				dialog.dismiss();
			}
		});
	}

	// Follows the same paging flow as getLibaoData, but for recharge rows, which carry money
	// instead of num. It also shows the loading dialog while the request runs.
	private void getRechargeData() {
		Map<String, Object> map = new HashMap<>();
		map.put("mobile", SharedPreferenceUtils.getStringValue(getContext(), "user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(getContext(), "token"));
		map.put("pageNo", mCurrentPage);
		map.put("pageSize", pageSize);
		final RequestParams requestParams = Utils.formatUrlMap(getContext(), map, false, false);
		MyApplication.getClient().get("https://api.example/toprecord/getRechargeData", requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (!dialog.isShowing()) {
					dialog.show();
				}
				Log.e("performance_Recharge", "https://api.example/toprecord/getRechargeData");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (getActivity() == null) {
					return;
				}
				Log.e("performance_Recharge", response.toString());
				int code = response.optInt("code");
				String codeinfo = response.optString("codeinfo");
				if (Bussiness.COMMON_SUCCESS == code) {
					JSONArray jsonArray = response.optJSONArray("list");
					List<PerformanceGiftInfo> mList = new ArrayList<PerformanceGiftInfo>();
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						JSONObject rJSONObject = jsonArray.optJSONObject(i);
						PerformanceGiftInfo performanceGiftInfo = new PerformanceGiftInfo();
						performanceGiftInfo.setMobile(rJSONObject.optString("mobile"));
						performanceGiftInfo.setName(rJSONObject.optString("name"));
						performanceGiftInfo.setMoney(rJSONObject.optString("money"));
						performanceGiftInfo.setSupername(rJSONObject.optString("supername"));
						mList.add(performanceGiftInfo);
					}
					// Unlike the gift path, page one here always sets the recharge labels and sets
					// islibao to false, whatever isFirst holds.
					if (mCurrentPage == 1) {
						liBaoList.clear();
						liBaoList.addAll(mList);
						if (performanceGiftAdapter != null) {
							performanceGiftAdapter = null;
						}
						tv_change.setText("上月礼包突出贡献");
						tv_current_list.setText("上月进货突出贡献");
						islibao = false;
						performanceGiftAdapter = new PerformanceGiftAdapter(getContext(), liBaoList, false);
						listView.setAdapter(performanceGiftAdapter);
						mCurrentPage = 2;
					} else {
						if (mList.size() != 0) {
							performanceGiftAdapter.setList(mList);
							mCurrentPage++;
						} else {
							// When rows are already shown, an empty later page leaves them in
							// place and only stops further loading.
							isLast = true;
							Utils.showToast("已经是最后一条数据", getContext());
						}
					}
					performanceGiftAdapter.notifyDataSetChanged();
				} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
					openLoginActivity();
					Utils.showToast(codeinfo, getContext());
					MainActivity.getInstance().finish();
				} else {
					Utils.showToast(codeinfo, getContext());
				}
				// The same empty-state rule as the gift request, applied after any response code.
				if (liBaoList.size() == 0) {
					iv_nowifi.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.no_content));
					tv_no_message.setText("您还没有此类内容哦");
					ll_no.setVisibility(View.VISIBLE);
				} else {
					ll_no.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (getActivity() == null) {
					return;
				}
				Log.e("performance_Recharge", throwable.toString());
				Utils.showToast("连接超时，请重试", getContext());
				if (liBaoList.size() == 0) {
					iv_nowifi.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.no_wifi));
					tv_no_message.setText("网络状态待提升，点击重试");
					ll_no.setVisibility(View.VISIBLE);
				} else {
					ll_no.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Dismisses the dialog that onStart showed, then restores the pull gestures.
				dialog.dismiss();
				onLoad();
			}
		});
	}

	// Ends a refresh or load-more. It stamps the list with the current month, day and 24-hour
	// time, turns back on the gestures that onRefresh or onLoadMore turned off, and stops both
	// animations, whichever one was running.
	private void onLoad() {
		SimpleDateFormat df = new SimpleDateFormat("M月d日 HH:mm");
		String nowTime = df.format(new Date(System.currentTimeMillis()));
		listView.setRefreshTime(nowTime);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.stopRefresh();
		listView.stopLoadMore();
	}

}
