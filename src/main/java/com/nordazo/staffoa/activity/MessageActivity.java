/*
 * Shows the message-category list, loaded from the server's sorted message list and refreshed by
 * pulling down. getData fills the shared mList that the adapter draws. Each request's onFinish
 * calls onload to reset the list's pull states. Tapping a row clears that category's "messageN"
 * counter in SharedPreferences and opens the list screen for that type. Types 2, 4 and 5 share one
 * screen, which receives the type.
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
import com.nordazo.staffoa.adapter.MessageListAdapter;
import com.nordazo.staffoa.bean.MessageListInfo;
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

public class MessageActivity extends BaseActivity {

    private LinearLayout ll_no;
    private ImageView iv_nowifi;
    private TextView tv_no_message;
    private LoadingProgressDialog dialog;
    private XListView listView;
    private TextView tv_back;
    /**
     * Owned by this activity and handed to MessageListAdapter. It is filled only in place (clear
     * then add), so the adapter keeps pointing at the same list.
     */
    private List<MessageListInfo> mList = new ArrayList<>();
    private MessageListAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        initView();
        getData();
    }

    /**
     * Redraws rows from the current mList each time the screen returns to the front, without
     * fetching again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    private void initView(){

        dialog = new LoadingProgressDialog(this).createDialog();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        iv_nowifi = (ImageView) findViewById(R.id.iv_nowifi);
        tv_no_message = (TextView) findViewById(R.id.tv_no_message);
        iv_nowifi.setImageDrawable(getResources().getDrawable(R.mipmap.message_null));
        tv_no_message.setText("您还没有消息哦");

        tv_back = (TextView) findViewById(R.id.tv_back);
        listView = (XListView) findViewById(R.id.listView);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("消息中心");

        // Both pull directions start enabled, and onload later turns load-more off after every
        // fetch.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Load-more is blocked while a refresh runs so the two gestures cannot overlap.
                // onload re-enables refresh but leaves load-more off.
                listView.setPullLoadEnable(false);
                getData();
            }

            @Override
            public void onLoadMore() {
                // Load-more only disables refresh and requests nothing.
                listView.setPullRefreshEnable(false);
            }
        });



        messageAdapter = new MessageListAdapter(this,mList);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position is shifted down by one before indexing mList, so the first tapped row
                // maps to mList.get(0).
                MessageListInfo messageListInfo = mList.get(position - 1);

                int type = messageListInfo.getType();

                Log.e("messageActivity", "" + type);

                // Each known type first zeroes its own counter key ("message1" to "message5") and
                // then opens its screen. A type outside 1 to 5 does nothing.
                if (1 == type){

                    SharedPreferenceUtils.saveIntValue(MessageActivity.this, "message1", 0);

                    Intent intent = new Intent(MessageActivity.this, MessageList1Activity.class);
                    startActivity(intent);

                } else if (2 == type || 4 == type || 5 == type){

                    if (type == 2) {
                        SharedPreferenceUtils.saveIntValue(MessageActivity.this, "message2", 0);
                    } else if (type == 4) {
                        SharedPreferenceUtils.saveIntValue(MessageActivity.this, "message4", 0);
                    } else if (type == 5) {
                        SharedPreferenceUtils.saveIntValue(MessageActivity.this, "message5", 0);
                    }

                    // Types 2, 4 and 5 open the same screen, which receives the type as an int
                    // extra to tell them apart.
                    Intent intent = new Intent(MessageActivity.this, MessageList2Activity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);

                } else if (3 == type){

                    SharedPreferenceUtils.saveIntValue(MessageActivity.this, "message3", 0);

                    Intent intent = new Intent(MessageActivity.this, MessageList3Activity.class);
                    startActivity(intent);
                }

            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches the whole category list in one GET, identified by the stored phone and token. There
     * is no paging, so a refresh simply replaces the list.
     */
    private void getData(){

        Map<String, Object> map = new HashMap();
        map.put("mobile", SharedPreferenceUtils.getStringValue(this,"user_phone"));
        map.put("token", SharedPreferenceUtils.getStringValue(this,"token"));

        final RequestParams requestParams = Utils.formatUrlMap(this, map, false, false);

        MyApplication.getClient().get("https://staffoa.example/Message/getSortMsgList", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                // Hides the empty-state view while loading. onSuccess or onFailure decides whether
                // to show it again.
                ll_no.setVisibility(View.GONE);
                Log.e("MessageActivity", "https://staffoa.example/Message/getSortMsgList");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                Log.e("MessageActivity", jsonObject.toString());

                int code = jsonObject.optInt("code");
                String codeinfo = jsonObject.optString("codeinfo");

                if (Bussiness.COMMON_SUCCESS == code){

                    JSONArray jsonArray = jsonObject.optJSONArray("list");

                    // The list is cleared only on a successful code. A token error or another
                    // failure code keeps the previous rows on screen.
                    mList.clear();

                    // A missing or empty "list" array leaves mList empty. The check below then
                    // shows "您还没有消息哦".
                    if (jsonArray != null && jsonArray.length() != 0) {

                        for (int i = 0; i < jsonArray.length(); i ++) {

                            JSONObject rJSONObject = jsonArray.optJSONObject(i);
                            MessageListInfo info = new MessageListInfo();
                            info.setImgurl(rJSONObject.optString("imgurl"));
                            info.setLastmsg(rJSONObject.optString("lastmsg"));
                            info.setTime(rJSONObject.optString("time"));
                            info.setType(rJSONObject.optInt("type"));
                            info.setSortName(rJSONObject.optString("sortName"));

                            mList.add(info);
                        }
                    }

                    // The adapter is told about the new contents once, after the whole array has
                    // been added.
                    messageAdapter.notifyDataSetChanged();

                } else if (Bussiness.COMMON_TOKEN_ERROR == code){
                    openLoginActivity();
                    Utils.showToast(codeinfo, MessageActivity.this);
                    finish();
                } else {
                    Utils.showToast(codeinfo, MessageActivity.this);
                }

                // The empty-message view appears only when nothing is held. For example, an error
                // code after an earlier load keeps the old rows and hides the view.
                if (mList.size() == 0){
                    iv_nowifi.setImageDrawable(getResources().getDrawable(R.mipmap.message_null));
                    tv_no_message.setText("您还没有消息哦");
                    ll_no.setVisibility(View.VISIBLE);
                } else {
                    ll_no.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("MessageActivity", throwable.toString());
                Utils.showToast("连接超时，请重试", MessageActivity.this);

                // On network failure, existing rows stay visible. Only an empty list switches to
                // the no-wifi image and retry text.
                if (mList.size() == 0){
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
                // Runs for both success and failure, so the pull header always stops spinning and
                // the loading dialog always closes.
                onload();
                dialog.dismiss();
            }
        });

    }

    /**
     * Ends any refresh or load in progress and stamps the header with the local time. For example,
     * 5 March at 14:07 shows "3月5日 14:07".
     */
    private void onload() {
        // 停止刷新
        SimpleDateFormat df = new SimpleDateFormat("M月d日 HH:mm");
        String nowTime = df.format(new Date(System.currentTimeMillis()));// new Date()为获取当前系统时间
        listView.setRefreshTime(nowTime);
        // Load-more is left disabled and refresh enabled after every fetch, whichever gesture
        // started it.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.stopRefresh();
        listView.stopLoadMore();
    }


}
