/*
 * Shows a paged, sortable member list in a pull-to-refresh list, filled from a JSON response and
 * turned into BuMenInfo rows. Tapping one of three column headers resets paging and highlights,
 * picks a sort code and refetches. Pulling down reloads page one, while pulling up fetches the
 * next page until an empty page marks the end. getData is the only loader: its handler fills the
 * shared buMenList that the adapter reads, advances mCurrentPage, and always ends by calling
 * onLoad and closing the dialog. The sort code, page counter and end flag are fields read by each
 * request, so callers set them before calling getData.
 */
package com.nordazo.staffoa.activity;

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

/**
 * Acts as its own click listener for the three header layouts registered in InitView.
 */
public class BuMenFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout ll_no, ll_position, ll_shequn_all, ll_shequn_average;
    private ImageView iv_nowifi, iv_position_up, iv_position_down, iv_shequn_all_up,
            iv_shequn_all_down, iv_shequn_average_up, iv_shequn_average_down;
    private TextView tv_no_message, tv_position, tv_shequn, tv_shequn_average;
    private XListView listview;
    private BuMenAdapter buMenAdapter;
    /**
     * The same list instance is handed to the adapter in InitView, so it is cleared and appended
     * in place; assigning a new list here would leave the adapter showing old rows.
     */
    private List<BuMenInfo> buMenList = new ArrayList<BuMenInfo>();
    private LoadingProgressDialog dialog;

    /**
     * Each column keeps its own direction flag, and a click flips it before choosing the code;
     * with these starting values the first tap on the position header sends code 1, while the
     * first tap on either other header sends 2 or 4.
     */
    private boolean isUpPosition = false;//false向下
    private boolean isUpAll = true;//true向上
    private boolean isUpAverage = true;//true向上

    /**
     * Sort code sent with every request: 0 or 1 for the position column, 2 or 3 for the total
     * column, 4 or 5 for the average column, as set in onClick; it stays 0 until a header is
     * tapped.
     */
    private int ordertype = 0;

    /**
     * Next page to request, starting at 1; it only advances after a non-empty page is appended, so
     * a failed request asks for the same page again.
     */
    private int mCurrentPage = 1;
    private int pageSize = 20;
    /**
     * Set when a later page comes back empty; while true, pull-up only closes the loading footer
     * without a request. Pull-down refresh and header taps clear it.
     */
    private boolean isLast = false;//记录是否加载最后一页


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bumen, null);
        InitView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // All three cases follow one pattern: returnStatus greys every header and rewinds paging,
        // then the tapped column's flag flips, one arrow is highlighted and its title turns red
        // before page one is reloaded.
        switch (v.getId()) {
            case R.id.ll_position://职位信息点击事件
                returnStatus();
                // Example: the first tap on the position header finds isUpPosition false, so it
                // becomes true, ordertype becomes 1 and the up arrow is highlighted; a second tap
                // sends 0 with the down arrow.
                if (isUpPosition == true) {
                    //当前为向上箭头
                    isUpPosition = false;
                    ordertype = 0;//设置为向下排序
                    iv_position_down.setBackground(getActivity().getResources().getDrawable(R.mipmap.arrow_down_choose));
                } else {
                    isUpPosition = true;
                    ordertype = 1;//设置为向上排序
                    iv_position_up.setBackground(getActivity().getResources().getDrawable(R.mipmap.arrow_up_choose));
                }
                tv_position.setTextColor(getActivity().getResources().getColor(R.color.red));
                //重新刷新数据
                getData();
                break;
            case R.id.ll_shequn_all://社群总值点击事件
                returnStatus();
                // isUpAll starts true, so the first tap here sends code 2 with the down arrow and
                // the next tap sends 3.
                if (isUpAll == true) {
                    isUpAll = false;
                    ordertype = 2;//设置为向下排序
                    iv_shequn_all_down.setBackground(getActivity().getResources().getDrawable(R.mipmap.arrow_down_choose));
                } else {
                    isUpAll = true;
                    ordertype = 3;//设置为向上排序
                    iv_shequn_all_up.setBackground(getActivity().getResources().getDrawable(R.mipmap.arrow_up_choose));
                }
                tv_shequn.setTextColor(getActivity().getResources().getColor(R.color.red));
                //重新刷新数据
                getData();
                break;
            case R.id.ll_shequn_average://人均社群信息点击事件
                returnStatus();
                if (isUpAverage == true) {
                    isUpAverage = false;
                    ordertype = 4;//设置为向下排序
                    iv_shequn_average_down.setBackground(getActivity().getResources().getDrawable(R.mipmap.arrow_down_choose));
                } else {
                    isUpAverage = true;
                    ordertype = 5;//设置为向上排序
                    iv_shequn_average_up.setBackground(getActivity().getResources().getDrawable(R.mipmap.arrow_up_choose));
                }
                tv_shequn_average.setTextColor(getActivity().getResources().getColor(R.color.red));
                //重新刷新数据
                getData();
                break;
        }
    }

    /**
     * 点击任意条目时改变背景，并且将标记刷位初始值
     */
    private void returnStatus() {
        // Rewinding to page 1 makes the next response replace the list instead of appending to
        // rows sorted the old way, and clearing isLast lets pull-up work again under the new
        // order.
        mCurrentPage = 1;
        isLast = false;
        tv_position.setTextColor(getActivity().getResources().getColor(R.color.color_484848));
        tv_shequn.setTextColor(getActivity().getResources().getColor(R.color.color_484848));
        tv_shequn_average.setTextColor(getActivity().getResources().getColor(R.color.color_484848));

        // All six arrows go back to their plain images so that only the arrow the caller sets
        // afterwards stays highlighted.
        iv_position_up.setBackground(getActivity().getResources().getDrawable(R.mipmap.arrow_up));
        iv_position_down.setBackground(getActivity().getResources().getDrawable(R.mipmap.arrow_down));
        iv_shequn_average_up.setBackground(getActivity().getResources().getDrawable(R.mipmap.arrow_up));
        iv_shequn_average_down.setBackground(getActivity().getResources().getDrawable(R.mipmap.arrow_down));
        iv_shequn_all_up.setBackground(getActivity().getResources().getDrawable(R.mipmap.arrow_up));
        iv_shequn_all_down.setBackground(getActivity().getResources().getDrawable(R.mipmap.arrow_down));
    }

    private void InitView(View parentView) {
        // One dialog is created here and reused by every request; back can cancel it but a touch
        // outside cannot.
        dialog = new LoadingProgressDialog(getContext()).createDialog();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        ll_no = (LinearLayout) parentView.findViewById(R.id.ll_no);
        iv_nowifi = (ImageView) parentView.findViewById(R.id.iv_nowifi);
        tv_no_message = (TextView) parentView.findViewById(R.id.tv_no_message);
        ll_position = (LinearLayout) parentView.findViewById(R.id.ll_position);
        ll_shequn_all = (LinearLayout) parentView.findViewById(R.id.ll_shequn_all);
        ll_shequn_average = (LinearLayout) parentView.findViewById(R.id.ll_shequn_average);

        iv_position_up = (ImageView) parentView.findViewById(R.id.iv_position_up);
        iv_position_down = (ImageView) parentView.findViewById(R.id.iv_position_down);
        iv_shequn_all_up = (ImageView) parentView.findViewById(R.id.iv_shequn_all_up);
        iv_shequn_all_down = (ImageView) parentView.findViewById(R.id.iv_shequn_all_down);
        iv_shequn_average_up = (ImageView) parentView.findViewById(R.id.iv_shequn_average_up);
        iv_shequn_average_down = (ImageView) parentView.findViewById(R.id.iv_shequn_average_down);
        tv_position = (TextView) parentView.findViewById(R.id.tv_position);
        tv_shequn = (TextView) parentView.findViewById(R.id.tv_shequn);
        tv_shequn_average = (TextView) parentView.findViewById(R.id.tv_shequn_average);
        listview = (XListView) parentView.findViewById(R.id.listview);
        buMenAdapter = new BuMenAdapter(getContext(), buMenList);
        listview.setAdapter(buMenAdapter);
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-up is turned off while a refresh runs so both loads cannot overlap; onLoad
                // turns both gestures back on when the request finishes.
                listview.setPullLoadEnable(false);
                // Page 1 makes the response replace the list, and the empty-state view is hidden
                // until that response decides whether to show it again.
                mCurrentPage = 1;
                isLast = false;
                ll_no.setVisibility(View.GONE);
                getData();
            }

            @Override
            public void onLoadMore() {
                // Pull-down is turned off for the same reason while loading more. Once the end is
                // reached no request is made, so onLoad must be called here to close the footer
                // and restore both gestures.
                listview.setPullRefreshEnable(false);
                if (isLast) {
                    onLoad();
                } else {
                    getData();
                }
            }
        });
        ll_position.setOnClickListener(this);
        ll_shequn_all.setOnClickListener(this);
        ll_shequn_average.setOnClickListener(this);
        // onLoad stamps the refresh time and enables both gestures before the first page is
        // requested with the starting sort code 0.
        onLoad();
        getData();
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

    private void getData() {
        // The query carries the stored phone and token, the current sort code and page number, and
        // the fixed page size; Utils.formatUrlMap turns the map into request parameters.
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", SharedPreferenceUtils.getStringValue(getContext(), "user_phone"));
        map.put("token", SharedPreferenceUtils.getStringValue(getContext(), "token"));
        map.put("keywords", "");//搜索关键字
        map.put("ordertype", ordertype);
        map.put("pageNo", mCurrentPage);
        map.put("pageSize", pageSize);
        final RequestParams requestParams = Utils.formatUrlMap(getContext(), map, false, false);
        MyApplication.getClient().get("https://oa.example/structure/getMemberList", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Checked so that a request starting while the dialog is already up does not show
                // it again.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                Log.e("BuMenFragment", "https://oa.example/structure/getMemberList=======");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                // A response can arrive after the fragment is detached; with no activity there are
                // no resources or context, so the handler returns before touching any view.
                if (getActivity() == null) {
                    return;
                }
                Log.e("BuMenFragment", jsonObject.toString());
                int code = jsonObject.optInt("code");
                String codeinfo = jsonObject.optString("codeinfo");
                if (Bussiness.COMMON_SUCCESS == code) {
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    // An empty list for page 1 means there is no content at all, so rows are
                    // cleared and the empty view shown; an empty list for a later page means the
                    // previous page was the last, and isLast then stops further requests.
                    if (jsonArray.length() == 0) {
                        if (mCurrentPage == 1) {
                            buMenList.clear();
                            iv_nowifi.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.no_content));
                            tv_no_message.setText("您还没有此类内容哦");
                            ll_no.setVisibility(View.VISIBLE);
                        } else {
                            isLast = true;
                            ll_no.setVisibility(View.GONE);
                            Utils.showToast("已经是最后一条数据", getContext());
                        }
                    } else {
                        // Page 1 replaces the list and later pages append. Example: with 20 rows
                        // shown and page 2 returning 20 more, index is 20, the list grows to 40,
                        // the view scrolls to row 20 and mCurrentPage becomes 3.
                        if (mCurrentPage == 1) {
                            buMenList.clear();
                        }
                        int index = buMenList.size();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject rJSONObject = jsonArray.optJSONObject(i);
                            BuMenInfo buMenInfo = new BuMenInfo();
                            buMenInfo.setMobile(rJSONObject.optString("mobile"));
                            buMenInfo.setPercapitalrate(rJSONObject.optString("percapitalrate"));
                            buMenInfo.setTotalrate(rJSONObject.optString("totalrate"));
                            buMenInfo.setName(rJSONObject.optString("name"));
                            buMenInfo.setSupername(rJSONObject.optString("supername"));
                            buMenInfo.setPosition(rJSONObject.optString("position"));
                            buMenInfo.setMoneytotal(rJSONObject.optString("moneytotal"));
                            buMenInfo.setMoneypercapital(rJSONObject.optString("moneypercapital"));
                            buMenList.add(buMenInfo);
                        }
                        listview.setSelection(index);
                        mCurrentPage = mCurrentPage + 1;
                    }
                    // Reached on every success path, including both empty cases, so cleared rows
                    // also disappear from the screen.
                    buMenAdapter.notifyDataSetChanged();
                } else if (Bussiness.COMMON_TOKEN_ERROR == code) {
                    // A token error opens the login screen, shows the server message and finishes
                    // the MainActivity instance.
                    openLoginActivity();
                    Utils.showToast(codeinfo, getContext());
                    MainActivity.getInstance().finish();
                } else {
                    // Any other code leaves the list and paging unchanged and only shows the
                    // server message.
                    Utils.showToast(codeinfo, getContext());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (getActivity() == null) {
                    return;
                }
                Log.e("BuMenFragment", throwable.toString());
                Utils.showToast("链接超时，请重试", getContext());
                // A failure keeps whatever rows are already loaded; the no-network view appears
                // only when nothing has been loaded yet, so a failed page 2 still shows page 1.
                if (buMenList.size() == 0) {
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
                // Runs after both success and failure, so the list gestures are always restored
                // and the dialog always closes, whatever the outcome.
                onLoad();
                dialog.dismiss();
            }
        });
    }

    /**
     * 刷新或加载更多时结束下拉刷新事件，设置刷新时间
     */
    private void onLoad() {
        // Stamps the current month, day, hour and minute as the header's refresh time, then stops
        // both the refresh header and the load-more footer and turns both gestures back on,
        // undoing what onRefresh and onLoadMore turned off.
        SimpleDateFormat df = new SimpleDateFormat("M月d日 HH:mm");//设置日期格式
        String nowTime = df.format(new Date(System.currentTimeMillis()));// new Date()为获取当前系统时间
        listview.setRefreshTime(nowTime);
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
    }
}
