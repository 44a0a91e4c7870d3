/*
 * Shows a paged, pull-to-refresh list of type-1 messages and opens MessageDetailsActivity for a
 * tapped row. initView wires the XListView, its adapter over the shared messageList and the
 * XListListener, then calls getData for the first page. getData sends mobile, token, pageNo and
 * pageSize to the message endpoint. The response handler appends rows, advances mCurrentPage or
 * sets isLast, and onFinish always calls onload to end the list's spinners and close the dialog.
 * Refresh resets mCurrentPage and isLast before fetching, because getData reads both fields to
 * decide what to request and how to treat the reply.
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
import com.nordazo.staffoa.adapter.Message1Adapter;
import com.nordazo.staffoa.bean.MessageDetailesInfo;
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

public class MessageList1Activity extends BaseActivity {

    private XListView listView;
    /**
     * Owned by this activity and handed by reference to Message1Adapter. Rows are added or cleared
     * in place and then announced with notifyDataSetChanged.
     */
    private List<MessageDetailesInfo> messageList = new ArrayList<MessageDetailesInfo>();
    private Message1Adapter message1Adapter;
    /**
     * Next page number to request. It starts at 1 and goes up by one only after a non-empty page
     * arrives.
     */
    private int mCurrentPage = 1;
    private int pageSize = 20;
    /**
     * Set when a later page comes back empty. While it is true, pulling up makes no request.
     */
    private boolean isLast=false;
    private LoadingProgressDialog dialog;
    private TextView tv_back;
    private TextView tv_title;
    private LinearLayout ll_no;
    private ImageView iv_nowifi;
    private TextView tv_no_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        dialog = new LoadingProgressDialog(this).createDialog();
        // Back can close the loading dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("公司政策");
        listView = (XListView) findViewById(R.id.listView);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        iv_nowifi = (ImageView) findViewById(R.id.iv_nowifi);
        tv_no_message = (TextView) findViewById(R.id.tv_no_message);
        iv_nowifi.setImageDrawable(getResources().getDrawable(R.mipmap.message_null));
        tv_no_message.setText("您还没有消息哦");

        message1Adapter = new Message1Adapter(this, messageList);
        listView.setAdapter(message1Adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // 列表首行为下拉刷新头部，因此位置需减一
                MessageDetailesInfo messageDetailesInfo = messageList.get(position - 1);
                Intent intent = new Intent(MessageList1Activity.this, MessageDetailsActivity.class);
                intent.putExtra("messageDetailesInfo", messageDetailesInfo);
                // Type 1 matches the type requested in getData and selects the first page branch
                // in MessageDetailsActivity.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData();


    }

    /**
     * 获取数据
     */
    private void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", SharedPreferenceUtils.getStringValue(this, "user_phone"));
        map.put("token", SharedPreferenceUtils.getStringValue(this, "token"));
        map.put("pageNo", mCurrentPage);
        map.put("pageSize", pageSize);
        map.put("type", 1);

        final RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);

        MyApplication.getClient().get("https://oa.example/Message/getMessages", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
				// Guarded so that a request started while the dialog is already visible does not
				// show it a second time.
				if(!dialog.isShowing()){
					dialog.show();
				}
                Log.e("MessageList1Activity", "https://oa.example/Message/getMessages");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("MessageList1Activity", response.toString());
                int code = response.optInt("code");
                String codeinfo = response.optString("codeinfo");
                // On success the list is filled. A token error sends the user to log in and closes
                // this screen. Any other code only shows codeinfo.
                if (Bussiness.COMMON_SUCCESS == code) {
                    JSONArray jsonArray = response.optJSONArray("list");
                    // Example: page 1 returns 20 rows, so the list is cleared, filled to 20 rows,
                    // and mCurrentPage becomes 2. A pull-up that returns 5 rows appends them at
                    // index 20 and moves to page 3. An empty page 3 then sets isLast and shows the
                    // last-data toast.
                    if (jsonArray.length() != 0) {
						if(mCurrentPage==1){
							// 第一次获取数据时需清空数据
							messageList.clear();
						}
						// Size before appending, so setSelection scrolls to the first newly added
						// row; for a first page this is 0.
						int index =messageList.size();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject rJSONObject = jsonArray.optJSONObject(i);
                            MessageDetailesInfo messageDetailesInfo = new MessageDetailesInfo();
                            messageDetailesInfo.setContent(rJSONObject.optString("content"));
                            messageDetailesInfo.setMsgid(rJSONObject.optString("msgid"));
                            messageDetailesInfo.setTime(rJSONObject.optString("time"));
                            messageDetailesInfo.setTitle(rJSONObject.optString("title"));
                            messageDetailesInfo.setImgurl(rJSONObject.optString("imgurl"));
                            messageDetailesInfo.setUrl(rJSONObject.optString("url"));
                            messageDetailesInfo.setMoney(rJSONObject.optString("money"));
                            messageDetailesInfo.setDesc(rJSONObject.optString("desc"));
                            messageList.add(messageDetailesInfo);
                        }
						listView.setSelection(index);
                        mCurrentPage++;
                    } else {
                        // An empty first page, on the first load or a refresh, clears old rows and
                        // shows the empty-message view.
                        if (mCurrentPage == 1) {
                            messageList.clear();
                            iv_nowifi.setImageDrawable(getResources().getDrawable(R.mipmap.message_null));
                            tv_no_message.setText("您还没有消息哦");
                            ll_no.setVisibility(View.VISIBLE);
                        } else {
                            isLast = true;
                            ll_no.setVisibility(View.GONE);
                            Utils.showToast("已经是最后一条数据", MessageList1Activity.this);
                        }
                    }
                    // Runs for both the filled and the empty branch, so a cleared list is also
                    // redrawn as empty.
                    message1Adapter.notifyDataSetChanged();
                } else if (Bussiness.COMMON_TOKEN_ERROR == code) {
                    openLoginActivity();
                    Utils.showToast(codeinfo, MessageList1Activity.this);
                    finish();
                } else {
                    Utils.showToast(codeinfo, MessageList1Activity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("MessageList1Activity", throwable.toString());
                Utils.showToast("链接超时，请重试", MessageList1Activity.this);
                // The no-network view replaces the list only when nothing has been loaded. With
                // rows already shown, only the toast appears.
                if (messageList.size() == 0) {
                    iv_nowifi.setImageDrawable(getResources().getDrawable(R.mipmap.no_wifi));
                    tv_no_message.setText("网络状态待提升，请刷新重试");
                    ll_no.setVisibility(View.VISIBLE);
                } else {
                    ll_no.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onload();
                dialog.dismiss();

            }
        });

    }

    /**
     * Stamps the list header with the current month, day, hour and minute. It also turns both pull
     * directions back on after either listener turned one off, and stops both spinners.
     */
    private void onload() {
        SimpleDateFormat df = new SimpleDateFormat("M月d日 HH:mm");
        String nowTime = df.format(new Date(System.currentTimeMillis()));
        listView.setRefreshTime(nowTime);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 实现XListView的下拉刷新，加载功能所对应的接口
     */
    private class XListListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            listView.setPullLoadEnable(false);// 该方法表示下拉刷新方法完成之前是否可以上拉刷新，true表示可以，false表示不可以
            mCurrentPage = 1; // 初始状态赋值
            isLast=false; // 重置已加载到最后一页的标记
            ll_no.setVisibility(View.GONE);
            getData();
        }

        @Override
        public void onLoadMore() {
            listView.setPullRefreshEnable(false);// 在加载更多数据的时候，是否可以下拉刷新，true表示可以，false表示不可以
            // With isLast set, no request is made; onload only stops the footer spinner and
            // re-enables refresh.
            if(isLast){
                onload();
            }else{
                getData();
            }
        }
    }
}
