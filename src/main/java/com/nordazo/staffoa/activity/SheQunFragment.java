/*
 * Shows a community web page in a WebView above a province ranking list. On view creation InitView
 * sets up the WebView, loads the page with the stored token and phone, and calls getProvice. When
 * the province list returns, its first entry becomes the current province, is shown in
 * tv_province, and getData fetches that province's ranking. Tapping ll_ranking opens
 * ProvinceActivity with request code 100, and its result replaces the province and fetches again.
 * rankingList is the same list the adapter was built with, so every response refills it in place
 * and then notifies the adapter.
 */
package com.nordazo.staffoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.adapter.SheQunRankingAdapter;
import com.nordazo.staffoa.bean.AreaRankInfo;
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;
import com.nordazo.staffoa.view.LoadingProgressDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description :社群界面
 */

public class SheQunFragment extends BaseFragment{
	private WebView webView;
	private TextView tv_province;
	private String url;
	private LinearLayout ll_ranking;
	private ListView listView;
	private SheQunRankingAdapter sheQunRankingAdapter;
	/**
	 * This instance is handed to the adapter in InitView, so it must be cleared and refilled,
	 * never reassigned; a new list would leave the adapter showing the old one.
	 */
	private List<AreaRankInfo> rankingList=new ArrayList<>();
	private String refreshTime;
	/**
	 * Sent as the province parameter by getData; empty until getProvice or a ProvinceActivity
	 * result sets it.
	 */
	private String province="";
	/**
	 * Only ever appended to by getProvice, and only its first entry is read.
	 */
	private List<String> proviceList=new ArrayList<>();
	/**
	 * Shown while getData's request runs and dismissed in its onFinish.
	 */
	LoadingProgressDialog dialog;//加载滚动条
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shequn, null);
		InitView(view);
		return view;
	}
	private void InitView(View view) {
		// Back can cancel the dialog, but a touch outside it cannot.
		dialog = new LoadingProgressDialog(getContext()).createDialog();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		webView= (WebView) view.findViewById(R.id.webView);
		tv_province= (TextView) view.findViewById(R.id.tv_province);
		ll_ranking= (LinearLayout) view.findViewById(R.id.ll_ranking);
		listView= (ListView) view.findViewById(R.id.listView);
		sheQunRankingAdapter=new SheQunRankingAdapter(getContext(),rankingList);
		listView.setAdapter(sheQunRankingAdapter);
		//选择省份排名
		ll_ranking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(getContext(),ProvinceActivity.class);
				// Request code 100 is the one onActivityResult checks for.
				startActivityForResult(intent, 100);
			}
		});

		WebSettings webSettings = webView.getSettings();
		//设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// Wide viewport together with overview mode scales the page to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		//支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		//  禁止出现zoom控制按钮
		webSettings.setDisplayZoomControls(false);

		/** 设置缓存模式 */
		//不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The query carries device type 0, the app version, the stored token and phone, and the
		// current time in milliseconds, so every load asks for a distinct URL; this pairs with the
		// no-cache mode set above.
		url = "https://staff.example/html/community.html?&deviceType=0" + "&versionName=" + Utils.getVersion(getContext())+ "&token="+SharedPreferenceUtils.getStringValue(getContext(),"token")+ "&mobile="+SharedPreferenceUtils.getStringValue(getContext(),"user_phone")+"&time="+ System.currentTimeMillis();
		webView.loadUrl(url);
		// Rankings depend on a province, so getData is not called here but from getProvice's
		// success callback once a province is known.
		getProvice();
	}
	//选择省份数据回调刷新数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If data is null (the picker was left without a result) nothing changes; if only the
		// "provice" extra is missing, the old province is kept but still refetched.
		if(100==requestCode){
			if (data!= null) {
				String p=data.getStringExtra("provice");
				if (p!=null){
					province=p;
				}
				tv_province.setText(province);
				// Emptied before the request; onSuccess clears it again and only then notifies the
				// adapter.
				rankingList.clear();
				getData();
			}
		}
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
	//获取排名列表
	private void getData() {
		Map<String ,Object> map=new HashMap<>();
		map.put("mobile", SharedPreferenceUtils.getStringValue(getContext(),"user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(getContext(),"token"));
		map.put("province", province);
		final RequestParams requestParams= Utils.formatUrlMap(getContext(),map,false,false);
		MyApplication.getClient().get("https://staff.example/structure/getTopList", requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// Avoids calling show on a dialog that is already visible.
				if (!dialog.isShowing()){
					dialog.show();
				}
				Log.e("SheQunFragment", "https://staff.example/structure/getTopList");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				// The fragment may have been detached before the reply arrives; with no activity
				// there is no context for toasts, so the reply is dropped.
				if (getActivity() == null) {
					return;
				}
				Log.e("SheQunFragment", jsonObject.toString());
				int code = jsonObject.optInt("code");
				String codeinfo=jsonObject.optString("codeinfo");
				if(Bussiness.COMMON_SUCCESS==code){
					//解析排行列表
					JSONArray jsonArray=jsonObject.optJSONArray("list");
					rankingList.clear();
					// An empty array leaves the list cleared, and the notify below still runs, so
					// the screen shows an empty ranking.
					if(jsonArray.length()!=0){
						for (int i=0;i<jsonArray.length();i++){
							JSONObject rJSONObject=jsonArray.optJSONObject(i);
							AreaRankInfo info=new AreaRankInfo();
							info.setMobile(rJSONObject.optString("mobile"));
							info.setName(rJSONObject.optString("name"));
							info.setTotalmoney(rJSONObject.optString("totalmoney"));
							rankingList.add(info);
						}

					}
					sheQunRankingAdapter.notifyDataSetChanged();
				}else if(Bussiness.COMMON_TOKEN_ERROR==code){
					// A token error sends the user to login, shows the server message and closes
					// the main page.
					openLoginActivity();
					Utils.showToast(codeinfo,getContext());
					MainActivity.getInstance().finish();//销毁主页面
				}else{
					Utils.showToast(codeinfo,getContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (getActivity() == null) {
					return;
				}
				Log.e("SheQunFragment", throwable.toString());
				// Every transport failure shows the same timeout toast, whatever the status code.
				Utils.showToast("链接超时，请重试",getContext());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the dialog is always dismissed.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same authentication parameters as getData but no dialog; on success appends each entry's
	 * "province" field, selects the first one and starts the ranking request.
	 */
	private void getProvice() {
		Map<String ,Object> map=new HashMap<>();
		map.put("mobile", SharedPreferenceUtils.getStringValue(getContext(),"user_phone"));
		map.put("token", SharedPreferenceUtils.getStringValue(getContext(),"token"));
		final RequestParams requestParams= Utils.formatUrlMap(getContext(),map,false,false);
		MyApplication.getClient().get("https://staff.example/structure/getProvince", requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				Log.e("ProvinceActivity", "https://staff.example/structure/getProvince");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				if (getActivity() == null) {
					return;
				}
				Log.e("ProvinceActivity", jsonObject.toString());
				int code = jsonObject.optInt("code");
				String codeinfo=jsonObject.optString("codeinfo");
				if(Bussiness.COMMON_SUCCESS==code){
					//解析省份列表
					JSONArray jsonArray=jsonObject.optJSONArray("list");
					// With an empty list the province stays unchanged and no ranking request is
					// made.
					if(jsonArray.length()!=0){
						for (int i=0;i<jsonArray.length();i++){
							JSONObject rJSONObject=jsonArray.optJSONObject(i);
							proviceList.add(rJSONObject.optString("province"));
						}
						province=proviceList.get(0);
						tv_province.setText(province);
						getData();
					}
				}else if(Bussiness.COMMON_TOKEN_ERROR!=code){
					Utils.showToast(codeinfo,getContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (getActivity() == null) {
					return;
				}
				Log.e("ProvinceActivity", throwable.toString());
				Utils.showToast("链接超时，请重试",getContext());
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 重新计算ListView的高度
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		SheQunRankingAdapter listAdapter = (SheQunRankingAdapter) listView.getAdapter();
		// Adds each item's measured height plus one divider per gap: 3 items of 60 px with a 1 px
		// divider give 180 + 1 × 2 = 182. With zero items the sum is 0 and the divider term is
		// minus one divider height.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			// A null convertView makes the adapter build a new view each time, and measure(0, 0)
			// passes UNSPECIFIED specs so each item reports its natural size.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}
