/*
 * Shows a paged, pull-to-refresh list of messages of a single fixed category, always requested
 * from the server as type 3. initView sets up the list, its gestures and the empty-state panel,
 * then calls getData for page 1. Refresh and load-more both call getData again; the response
 * handler appends to or replaces the shared messageList, moves mCurrentPage forward and redraws
 * through the adapter. onFinish runs after every request, dismisses the dialog and calls onload to
 * reset the gestures.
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
import com.nordazo.staffoa.adapter.Message3Adapter;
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

public class MessageList3Activity extends BaseActivity {

    private TextView tv_back,tv_title;

    /**
     * The adapter holds this same list instance, so every change here must be followed by
     * notifyDataSetChanged to show up on screen.
     */
    private List<MessageDetailesInfo> messageList=new ArrayList<>();
    private XListView listView;
    private Message3Adapter message3Adapter;

    private TextView tv_no_message;
    private ImageView iv_nowifi;
    private LoadingProgressDialog dialog;
    private LinearLayout ll_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }

    /**
     * Page to fetch next, starting at 1. It grows only after a page with rows, so a request that
     * fails is retried for the same page.
     */
    private int mCurrentPage = 1;
    private int pageSize = 20;
    /**
     * True after a later page comes back with no rows; it stops further load-more requests until a
     * refresh resets it.
     */
    private boolean isLast = false;
    private void initView() {
        dialog = new LoadingProgressDialog(this).createDialog();
        // Back can dismiss the dialog, while touching outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        iv_nowifi = (ImageView) findViewById(R.id.iv_nowifi);
        tv_no_message = (TextView) findViewById(R.id.tv_no_message);

        iv_nowifi.setImageDrawable(getResources().getDrawable(R.mipmap.message_null));
        tv_no_message.setText("您还没有消息哦");

        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        // The title never varies, matching the fixed type 3 used in every request.
        tv_title.setText("会议报名通知");

        listView = (XListView) findViewById(R.id.listView);
        message3Adapter = new Message3Adapter(MessageList3Activity.this,messageList);
        listView.setAdapter(message3Adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched off so it cannot run alongside the refresh; onload
                // re-enables it. Page 1 makes the success handler replace the list instead of
                // appending to it.
                listView.setPullLoadEnable(false);
                mCurrentPage = 1;
                isLast=false;
                ll_no.setVisibility(View.GONE);
                getData();
            }

            @Override
            public void onLoadMore() {
                listView.setPullRefreshEnable(false);
                // No request is made once the end is reached, so onload is called directly to
                // close the load-more footer.
                if(isLast){
                    onload();
                }else {
                    getData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list's header view takes position 0
                MessageDetailesInfo messageDetailesInfo=messageList.get(position-1);
                // Every row opens the same detail screen, carrying the full item and a type extra
                // of 3.
                Intent intent=new Intent(MessageList3Activity.this,MessageDetailsActivity.class);
                intent.putExtra("messageDetailesInfo",messageDetailesInfo);
                intent.putExtra("type",3);
                startActivity(intent);
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getData();
    }

    /**
     * Sends the stored phone and token, the paging values and the constant type 3 as a GET query;
     * the handler below processes the reply.
     */
    private void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", SharedPreferenceUtils.getStringValue(MessageList3Activity.this, "user_phone"));
        map.put("token", SharedPreferenceUtils.getStringValue(MessageList3Activity.this, "token"));
        map.put("pageNo",mCurrentPage);
        map.put("pageSize",pageSize);
        map.put("type",3);

        final RequestParams requestParams = Utils.formatUrlMap(MessageList3Activity.this, map, false, false);
        MyApplication.getClient().get("https://api.example/Message/getMessages", requestParams,new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The check prevents show from being called on a dialog that is already visible.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                Log.e("MessageList3Activity", "https://api.example/Message/getMessages");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                Log.e("MessageList3Activity", jsonObject.toString());

                int code = jsonObject.optInt("code");
                String codeinfo = jsonObject.optString("codeinfo");
                if (Bussiness.COMMON_SUCCESS==code){

                    JSONArray jsonArray = jsonObject.optJSONArray("list");

                    // When the first page is empty, the list is cleared and the "no messages"
                    // panel is shown. A later empty page only sets isLast and shows a toast,
                    // leaving mCurrentPage as it is.
                    if(jsonArray.length()==0){
                        if(mCurrentPage==1){
                            messageList.clear();
                            iv_nowifi.setImageDrawable(getResources().getDrawable(R.mipmap.message_null));
                            tv_no_message.setText("您还没有消息哦");
                            ll_no.setVisibility(View.VISIBLE);
                        }else{
                            isLast=true;
                            ll_no.setVisibility(View.GONE);
                            Utils.showToast("已经是最后一条数据",MessageList3Activity.this);
                        }
                    }else{
                        // Example: with 20 rows already loaded, a second page of 20 gives index
                        // 20. The list grows to 40, the view jumps to row 20 and mCurrentPage
                        // becomes 3.
                        if(mCurrentPage==1){
                            messageList.clear();
                        }
                        int index=messageList.size();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject rJSONObject = jsonArray.optJSONObject(i);

                            MessageDetailesInfo info = new MessageDetailesInfo();
                            info.setContent(rJSONObject.optString("content"));
                            info.setMsgid(rJSONObject.optString("msgid"));
                            info.setTime(rJSONObject.optString("time"));
                            info.setTitle(rJSONObject.optString("title"));
                            info.setImgurl(rJSONObject.optString("imgurl"));
                            info.setUrl(rJSONObject.optString("url"));
                            info.setMoney(rJSONObject.optString("money"));
                            // Items in this list also read starttime and endtime from each
                            // response entry, on top of the fields common to all messages.
                            info.setStarttime(rJSONObject.optString("starttime"));
                            info.setEndtime(rJSONObject.optString("endtime"));

                            messageList.add(info);
                        }
                        listView.setSelection(index);
                        mCurrentPage++;

                    }
                    // Called for empty and non-empty pages alike, so clearing on page 1 is also
                    // reflected on screen.
                    message3Adapter.notifyDataSetChanged();

                }else if (Bussiness.COMMON_TOKEN_ERROR==code){
                    // A token error sends the user to the login screen, shows the server text and
                    // closes this activity.
                    openLoginActivity();
                    Utils.showToast(codeinfo,MessageList3Activity.this);
                    finish();
                }else{
                    Utils.showToast(codeinfo,MessageList3Activity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("MessageList3Activity", throwable.toString());
                Utils.showToast("链接超时，请重试",MessageList3Activity.this);
                // After a failure, rows already loaded are kept; only an empty list shows the
                // no-network image and retry text.
                if(messageList.size()==0){
                    iv_nowifi.setImageDrawable(getResources().getDrawable(R.mipmap.no_wifi));
                    tv_no_message.setText("网络状态待提升，请刷新重试");
                    ll_no.setVisibility(View.VISIBLE);
                }else{
                    ll_no.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the dialog always closes and onload
                // always restores the gestures.
                dialog.dismiss();
                onload();
            }
        });
    }

    private void onload() {
        // Sets the header's last-refresh label to the current month, day and time, then re-enables
        // both gestures and stops both list animations.
        SimpleDateFormat df = new SimpleDateFormat("M月d日 HH:mm");
        String nowTime = df.format(new Date(System.currentTimeMillis()));
        listView.setRefreshTime(nowTime);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.stopRefresh();
        listView.stopLoadMore();
    }

}
