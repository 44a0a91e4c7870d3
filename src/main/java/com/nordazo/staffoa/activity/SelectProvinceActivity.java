/*
 * The first step of a province, city and area picker: it loads the top-level list from the getArea
 * endpoint on each resume and shows it. A tap stores the province name and code and opens
 * SelectCityActivity with that code. When that screen returns RESULT_OK with data, the province
 * goes in front of the city-and-area text and codes, the joined values become this screen's
 * result, and the screen closes. The response handler and the tap handler share the static list,
 * so row positions must match list indexes.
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
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProvinceActivity extends BaseActivity {
	private Context context;
	private LinearLayout ib_back;
	private TextView tv_title;
	private ListView lv_areas;
	private AreaListAdapter adapter;
	/**
	 * Static and created only once, so it outlives this activity and every instance shares it. It
	 * is emptied only when a successful response arrives.
	 */
	private static List<AreaItemEntity> list = new ArrayList<AreaItemEntity>();
	private String address;
	private String addresscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.select_area_layout);
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		lv_areas = (ListView) findViewById(R.id.lv_areas);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("请选择省份");

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		lv_areas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(context, SelectCityActivity.class);
				// The city screen sends this code as its areaCode request parameter.
				intent.putExtra("areaCode", list.get(arg2).getAreaCode());
				startActivityForResult(intent, 2);
				address = list.get(arg2).getName();
				// The city screen's reply is added after these two values.
				addresscode = list.get(arg2).getAreaCode();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches the call above. A cancelled result, or one without data, keeps
		// the province list on screen.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			if (null != data) {
				String strAddress = data.getStringExtra("address");
				String strcode = data.getStringExtra("areaCode");
				// For province P with code p, if the city screen returns "C A" and "c,a", the
				// result is "P C A" and "p,c,a".
				address = address + " " + strAddress;
				addresscode = addresscode + "," + strcode;
				Intent intent = new Intent();

				intent.putExtra("address", address);
				intent.putExtra("areaCode", addresscode);
				setResult(RESULT_OK, intent);
				finish();

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched again on every resume, including the return from a cancelled city
		// screen.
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

	/*
	 * 获取区域
	 */
	private void requestData() {
		// Unlike the city screen, no areaCode is sent, and this request uses POST instead of GET.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile",
				SharedPreferenceUtils.getStringValue(context, "user_phone"));
		map.put("token",
				SharedPreferenceUtils.getStringValue(this, "token"));
		RequestParams requestParams = Utils.formatUrlMap(this, map, false,
				false);

		MyApplication.getClient().post(context,
				"https://oa-server.example//Index/getArea", requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(context, responseString,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jo) {

						// The try wraps the whole loop. If an entry cannot be read, parsing stops
						// at that index: entries already added stay in list, but no adapter is set
						// for this response.
						try {
							int code = jo.optInt("code");
							String codeinfo = jo.optString("codeinfo");

							JSONArray ja = jo.optJSONArray("arealist");
							if (code == Bussiness.COMMON_SUCCESS) {
								// the request runs on every resume, so drop the previous result first
								list.clear();
								if (ja != null) {
									for (int i = 0; i < ja.length(); i++) {
										AreaItemEntity area = new AreaItemEntity();
										JSONObject data = ja.getJSONObject(i);
										area.setAreaCode(data.optString("code"));
										area.setName(data.optString("name"));
										list.add(area);
									}

								}

								// Each response gets a new adapter over the same shared list.
								adapter = new AreaListAdapter(context, list);
								lv_areas.setAdapter(adapter);
							} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
								// On a token error the user is sent to login and this screen
								// closes without a result.
								openLoginActivity();
								Utils.showToast(codeinfo,
										SelectProvinceActivity.this);
								finish();
							} else {
								// Any other code only shows codeinfo and leaves the list as it
								// was.
								Utils.showToast(codeinfo,
										SelectProvinceActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

}
