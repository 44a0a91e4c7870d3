/*
 * Lets the user pick a district inside the city whose code arrives as the "areaCode" intent extra,
 * then returns the choice to the caller. onCreate sets up the views and click handlers. onResume
 * calls requestData, so the district list is fetched again each time the screen comes to the
 * foreground. On success the shared list is cleared, refilled from "arealist" and shown through a
 * new AreaListAdapter. A tapped row is returned with RESULT_OK under "address" and "areaCode".
 */
package com.nordazo.staffoa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.adapter.AreaListAdapter;
import com.nordazo.staffoa.bean.AreaItemEntity;
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAreaActivity extends BaseActivity {
	private TextView tv_title;
	private ListView lv_areas;
	private String address;
	private String addresscode;
	private LinearLayout ib_back;
	private String cityCode;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * The list is static, so every instance of this activity shares it. requestData clears and
	 * refills it, and the item listener reads from it by position.
	 */
	private static ArrayList<AreaItemEntity> list;
	private AreaListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.select_area_layout);
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		// The city code comes from the caller and is sent unchanged as the areaCode request
		// parameter.
		cityCode = getIntent().getStringExtra("areaCode");
		lv_areas = (ListView) findViewById(R.id.lv_areas);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("请选择区县");
		list = new ArrayList<AreaItemEntity>();

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectAreaActivity.this.finish();
			}
		});

		lv_areas.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes list directly, because the adapter was built from that same
				// list.
				address = list.get(position).getName();
				addresscode = list.get(position).getAreaCode();
				Intent intent = new Intent();
				intent.putExtra("address", address);
				intent.putExtra("areaCode", addresscode);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		requestData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void requestData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("areaCode", cityCode);
		map.put("mobile", SharedPreferenceUtils.getStringValue(context, "user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
		RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);
		MyApplication.getClient().get(context, "https://api.example//Index/getArea", requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Toast.makeText(context, responseString, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
						int code = jsonObject.optInt("code");
						String codeinfo = jsonObject.optString("codeinfo");

						// The array is read before the code check. A missing "arealist" gives
						// null, which leaves the list empty but still installs an adapter.
						JSONArray jsonArray = jsonObject.optJSONArray("arealist");
						if (code == Bussiness.COMMON_SUCCESS) {
							list.clear();
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									AreaItemEntity area = new AreaItemEntity();
									JSONObject data = null;
									try {
										data = jsonArray.getJSONObject(i);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									area.setAreaCode(data.optString("code"));
									area.setName(data.optString("name"));
									list.add(area);
								}
							}
							// A new adapter is created on every successful load rather than
							// notifying the old one.
							adapter = new AreaListAdapter(context, list);
							lv_areas.setAdapter(adapter);
						} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
							openLoginActivity();
							Utils.showToast(codeinfo, SelectAreaActivity.this);
							finish();
						} else {
							Utils.showToast(codeinfo, SelectAreaActivity.this);
						}
					}
				});

	}
}
