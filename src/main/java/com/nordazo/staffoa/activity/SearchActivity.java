/*
 * Searches members by a typed keyword and shows the results as a paged, pull-to-refresh list of
 * BuMenInfo rows. initView wires the views and fires a first request with whatever the keyword box
 * holds. A new search, from the button or the keyboard's search key, resets mCurrentPage to 1,
 * clears isLast and empties searchList before calling getData. getData asks for page mCurrentPage
 * of pageSize rows and appends them, moving to the next page after each non-empty reply, until an
 * empty later page sets isLast. onLoad runs in every onFinish and restores both pull gestures.
 */
package com.nordazo.staffoa.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.adapter.BuMenAdapter;
import com.nordazo.staffoa.bean.BuMenInfo;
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

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private XListView listView;
	private BuMenAdapter buMenAdapter;
	private List<BuMenInfo> searchList = new ArrayList<>();
	private TextView tv_back;
	private EditText et_key_word;
	private LinearLayout ll_search;
	private LinearLayout ll_no;
	private ImageView iv_nowifi;
	private TextView tv_no_message;
	/**
	 * This is the next page to fetch, sent as pageNo. It only rises after a page that contains
	 * rows arrives.
	 */
	private int mCurrentPage = 1;
	private int pageSize = 20;
	private LoadingProgressDialog dialog;
	/**
	 * Set when a page after the first comes back empty. While it is true, load-more skips the
	 * request and only resets the list view.
	 */
	private boolean isLast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}

	private void initView() {
		dialog = new LoadingProgressDialog(this).createDialog();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// 初始化控件
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		iv_nowifi = (ImageView) findViewById(R.id.iv_nowifi);
		tv_no_message = (TextView) findViewById(R.id.tv_no_message);
		((TextView) findViewById(R.id.tv_title)).setText("搜索");
		tv_back = (TextView) findViewById(R.id.tv_back);
		et_key_word = (EditText) findViewById(R.id.et_key_word);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		listView = (XListView) findViewById(R.id.listView);
		buMenAdapter = new BuMenAdapter(this, searchList);
		listView.setAdapter(buMenAdapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts from page 1, and the page-1 reply clears searchList before
				// adding rows, so the old results are replaced.
				mCurrentPage = 1;
				listView.setPullLoadEnable(false);
				isLast = false;
				getData();
			}

			@Override
			public void onLoadMore() {
				// Refresh is disabled while more rows load. onLoad turns it back on, whether after
				// the request or straight away through the isLast shortcut.
				listView.setPullRefreshEnable(false);
				if (isLast) {
					onLoad();
				} else {
					getData();
				}
			}
		});
		tv_back.setOnClickListener(this);
		ll_search.setOnClickListener(this);

		et_key_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action starts a fresh search with the keyword exactly as
				// typed, blank included. Returning false leaves the action unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					et_key_word.setSelection(et_key_word.getText()
							.length());
					mCurrentPage = 1;
					isLast = false;
					searchList.clear();
					buMenAdapter.notifyDataSetChanged();
					getData();
				}
				return false;
			}
		});

		// onLoad runs before the first request, so both pull gestures are enabled and a refresh
		// time is shown from the start.
		onLoad();
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {// 返回按钮
			case R.id.tv_back:
				finish();
				break;
			// 搜索请求
			case R.id.ll_search:
				// The button starts a search only for a non-empty keyword; otherwise it asks for a
				// name or phone number.
				if (Utils.isNotEmptyString(et_key_word.getText()
						.toString())) {
					mCurrentPage = 1;
					isLast = false;
					searchList.clear();
					buMenAdapter.notifyDataSetChanged();
					getData();
				} else {
					Utils.showToast("请输入姓名或者手机号码", SearchActivity.this);
				}
				break;

			default:
				break;
		}
	}

	private void getData() {
		Map<String, Object> map = new HashMap<>();
		map.put("mobile",
				SharedPreferenceUtils.getStringValue(this, "user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
		// The keyword is read from the box at each request, so later pages use whatever the box
		// holds at that moment.
		map.put("keywords", et_key_word.getText().toString());
		map.put("ordertype", "0");
		map.put("pageNo", mCurrentPage);
		map.put("pageSize", pageSize);
		final RequestParams requestParams = Utils.formatUrlMap(this, map,
				false, false);
		MyApplication.getClient().get(
				"https://api.example/structure/getMemberList",
				requestParams, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						ll_no.setVisibility(View.GONE);
						if (!dialog.isShowing()) {
							dialog.show();
						}
						Log.e("SearchActivity",
								"https://api.example/structure/getMemberList");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						super.onSuccess(statusCode, headers, jsonObject);
						Log.e("SearchActivity", jsonObject.toString());

						int code = jsonObject.optInt("code");
						String codeinfo = jsonObject.optString("codeinfo");
						if (Bussiness.COMMON_SUCCESS == code) {
							JSONArray jsonArray = jsonObject.optJSONArray("list");
							if (jsonArray.length() == 0) {
								// An empty first page means no matches, so the list is cleared and
								// the no-content panel shown. An empty later page means the end
								// has been reached.
								if (mCurrentPage == 1) {
									searchList.clear();
									iv_nowifi
											.setImageDrawable(getResources()
													.getDrawable(
															R.mipmap.no_content));
									tv_no_message.setText("您还没有此类内容哦");
									ll_no.setVisibility(View.VISIBLE);
								} else {
									// isLast blocks further load-more requests until a refresh or
									// a new search resets it.
									isLast = true;
									ll_no.setVisibility(View.GONE);
									Utils.showToast("已经是最后一条数据", SearchActivity.this);
								}
							} else {
								if (mCurrentPage == 1) {
									searchList.clear();
								}
								// index is the first new row. Page 1 with 20 rows leaves index 0
								// and moves mCurrentPage to 2; the next load-more appends from
								// index 20, scrolls to row 20 and moves mCurrentPage to 3.
								int index = searchList.size();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject rJSONObject = jsonArray.optJSONObject(i);
									BuMenInfo buMenInfo = new BuMenInfo();
									buMenInfo
											.setMobile(rJSONObject.optString("mobile"));
									buMenInfo
											.setPercapitalrate(rJSONObject
													.optString("percapitalrate"));
									buMenInfo.setTotalrate(rJSONObject
											.optString("totalrate"));
									buMenInfo.setName(rJSONObject.optString("name"));
									buMenInfo
											.setSupername(rJSONObject.optString("supername"));
									buMenInfo
											.setPosition(rJSONObject.optString("position"));
									buMenInfo
											.setMoneytotal(rJSONObject.optString("moneytotal"));
									buMenInfo.setMoneypercapital(rJSONObject
											.optString("moneypercapital"));
									searchList.add(buMenInfo);
								}
								listView.setSelection(index);
								mCurrentPage += 1;
							}
							// Runs for every success branch, so the adapter sees clears and
							// appends alike.
							buMenAdapter.notifyDataSetChanged();
						} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
							openLoginActivity();
							Utils.showToast(codeinfo, SearchActivity.this);
							finish();
						} else {
							Utils.showToast(codeinfo, SearchActivity.this);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.e("SearchActivity", throwable.toString());
						Utils.showToast("链接超时，请重试", SearchActivity.this);
						// On failure, rows already loaded stay visible and mCurrentPage is
						// unchanged, so the next load-more asks for the same page again.
						if (searchList.size() == 0) {
							iv_nowifi.setImageDrawable(getResources()
									.getDrawable(R.mipmap.no_wifi));
							tv_no_message.setText("网络状态待提升，请刷新重试");
							ll_no.setVisibility(View.VISIBLE);
						} else {
							ll_no.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onLoad runs on success and failure alike, re-enabling whichever pull
						// gesture the listener had disabled.
						onLoad();
						dialog.dismiss();
					}
				});
	}

	private void onLoad() {
		// 得到时间
		SimpleDateFormat df = new SimpleDateFormat("M月d日 HH:mm");
		String nowTime = df.format(new Date(System.currentTimeMillis()));
		listView.setRefreshTime(nowTime);
		// Load-more stays on here, unlike in ProvinceActivity's onload, because further pages may
		// follow.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.stopRefresh();
		listView.stopLoadMore();
	}

}
