/*
 * Shows a pull-to-refresh list of province names fetched from the server and returns the tapped
 * name to the calling activity. onCreate builds the views and then calls getData. getData sends
 * the stored phone number and token, and on success it replaces the contents of proviceList and
 * notifies proviceAdapter, which was given that same list. Every request ends in onload, which
 * closes the refresh header and turns load-more off, so only pull-to-refresh can start another
 * request. Tapping a row sets result code 100 with the province under the extra "provice" and
 * finishes.
 */
package com.nordazo.staffoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.adapter.ProviceAdapter;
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

public class ProvinceActivity extends BaseActivity {

	private XListView listView;
	private ProviceAdapter proviceAdapter;
	/**
	 * This is the adapter's backing list. It is only cleared and refilled, never replaced, so
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<String> proviceList = new ArrayList<>();
	private TextView tv_title;
	private TextView tv_back;
	private LinearLayout ll_no;
	/**
	 * iv_nowifi and tv_no_message sit inside the ll_no panel and are switched between a no-content
	 * look and a no-network look.
	 */
	private ImageView iv_nowifi;
	private TextView tv_no_message;
	private LoadingProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);

		initView();
		getData();
	}

	private void initView() {
		dialog = new LoadingProgressDialog(this).createDialog();
		// The back key can cancel the loading dialog, but a touch outside it cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// 初始化控件
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		iv_nowifi = (ImageView) findViewById(R.id.iv_nowifi);
		tv_no_message = (TextView) findViewById(R.id.tv_no_message);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("地区选择");

		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (XListView) findViewById(R.id.listView);
		proviceAdapter = new ProviceAdapter(this, proviceList);
		listView.setAdapter(proviceAdapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Load-more is switched off while a refresh runs, and onload keeps it off
				// afterwards, since getData sends no page parameters.
				listView.setPullLoadEnable(false);
				getData();
			}

			@Override
			public void onLoadMore() {
				listView.setPullRefreshEnable(false);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// The tapped position is reduced by one before indexing, so a tap reported as
				// position 1 selects proviceList element 0.
				String provinceInfo = proviceList.get(position - 1);
				Log.e("++++>provice", provinceInfo);
				// Reuses the intent that started this activity as the result, so the caller gets
				// back its own extras plus "provice".
				Intent mIntent = getIntent();
				mIntent.putExtra("provice", provinceInfo);
				// 设置结果，并进行传送
				ProvinceActivity.this.setResult(100, mIntent);
				ProvinceActivity.this.finish();
			}
		});
	}

	private void getData() {
		Map<String, Object> map = new HashMap<>();
		map.put("mobile",
				SharedPreferenceUtils.getStringValue(this, "user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
		final RequestParams requestParams = Utils.formatUrlMap(this, map,
				false, false);
		MyApplication.getClient().get(
				"https://api.example/structure/getProvince",
				requestParams, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// Shows the dialog only when it is not already up. ll_no is hidden while
						// the request runs, and the result handlers decide whether to show it
						// again.
						if (!dialog.isShowing()) {
							dialog.show();
						}
						ll_no.setVisibility(View.GONE);
						Log.e("ProvinceActivity",
								"https://api.example/structure/getProvince");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						super.onSuccess(statusCode, headers, jsonObject);
						Log.e("ProvinceActivity", jsonObject.toString());

						int code = jsonObject.optInt("code");
						String codeinfo = jsonObject.optString("codeinfo");
						if (Bussiness.COMMON_SUCCESS == code) {
							JSONArray jsonArray = jsonObject.optJSONArray("list");
							// Both branches clear the list first, so a refresh replaces the rows
							// rather than appending to them; an empty array leaves the list empty.
							if (jsonArray.length() == 0) {
								proviceList.clear();
								proviceAdapter.notifyDataSetChanged();
							} else {
								proviceList.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject rJSONObject = jsonArray.optJSONObject(i);
									proviceList.add(rJSONObject.optString("province"));
								}
								proviceAdapter.notifyDataSetChanged();
							}

						} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
							openLoginActivity();
							Utils.showToast(codeinfo,
									ProvinceActivity.this);
							finish();
						} else {
							Utils.showToast(codeinfo,
									ProvinceActivity.this);
						}
						// Runs after every branch, including non-success codes that keep the
						// previous rows, so the no-content panel appears only when nothing is
						// listed.
						if (proviceList.size() == 0) {
							iv_nowifi.setImageDrawable(getResources()
									.getDrawable(R.mipmap.no_content));
							tv_no_message.setText("您还没有此类内容哦");
							ll_no.setVisibility(View.VISIBLE);
						} else {
							ll_no.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.e("ProvinceActivity", throwable.toString());
						Utils.showToast("链接超时，请重试",
								ProvinceActivity.this);
						// A failed request keeps any rows already shown; the no-network panel
						// appears only when the list is empty.
						if (proviceList.size() == 0) {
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
						// onFinish follows both success and failure, so the refresh header is
						// always closed and the dialog dismissed.
						onload();
						dialog.dismiss();
					}
				});
	}

	private void onload() {
		// 得到时间
		SimpleDateFormat df = new SimpleDateFormat("M月d日 HH:mm");
		String nowTime = df.format(new Date(System.currentTimeMillis()));
		listView.setRefreshTime(nowTime);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.stopRefresh();
		listView.stopLoadMore();
	}

}
