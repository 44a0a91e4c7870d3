/*
 * Shows a paged, pull-to-refresh list of server messages for one message category, chosen by the
 * type extra on the launching intent. initView wires up the list, its gesture listeners and the
 * empty-state panel, then calls getData for page 1. Every refresh or load-more gesture also goes
 * through getData. Its response handler fills the shared messageList, advances mCurrentPage and
 * tells the adapter to redraw. The handler's onFinish always calls onload, which re-enables both
 * pull gestures and stops the header and footer animations, so a gesture ends only when its
 * request completes.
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
import com.nordazo.staffoa.adapter.Message2Adapter;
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

public class MessageList2Activity extends BaseActivity {

    private TextView tv_back,tv_title;

    /**
     * The same list instance is handed to the adapter, so rows change only when this list is
     * mutated and notifyDataSetChanged is then called; only this activity's handlers mutate it.
     */
    private List<MessageDetailesInfo> messageList=new ArrayList<>();
    private XListView listView;
    /**
     * Message category, sent as the request's type and used to pick the title and the click
     * target; it is 2 when the intent carries no such extra.
     */
    private int type;
    private Message2Adapter message2Adapter;

    private TextView tv_no_message;
    private ImageView iv_nowifi;
    private LoadingProgressDialog dialog;
    private LinearLayout ll_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Must be read before initView, because the title, the adapter and the first request all
        // depend on it.
        type=getIntent().getIntExtra("type",2);
        initView();
    }

    /**
     * Next page to request, starting at 1. It rises by one only after a non-empty page arrives, so
     * a failed page is requested again on the next gesture.
     */
    private int mCurrentPage = 1;
    private int pageSize = 20;
    /**
     * Set once a later page comes back empty; while it is true, load-more skips the request. Only
     * onRefresh clears it.
     */
    private boolean isLast = false;
    private void initView() {
        dialog = new LoadingProgressDialog(this).createDialog();
        // The back key can close the dialog, but a tap outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        iv_nowifi = (ImageView) findViewById(R.id.iv_nowifi);
        tv_no_message = (TextView) findViewById(R.id.tv_no_message);

        iv_nowifi.setImageDrawable(getResources().getDrawable(R.mipmap.message_null));
        tv_no_message.setText("您还没有消息哦");

        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        // Types other than 2, 4 and 5 keep whatever title the layout provides.
        if (2==type) {
            tv_title.setText("奖惩通知");
        }else if (4==type) {
            tv_title.setText("系统通知");
        }else if(5==type){
            tv_title.setText("结算通知");
        }

        listView = (XListView) findViewById(R.id.listView);
        message2Adapter = new Message2Adapter(MessageList2Activity.this,messageList,type);
        listView.setAdapter(message2Adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Load-more is disabled during a refresh so the two gestures cannot fetch at once
                // and fight over mCurrentPage; onload turns it back on. Resetting to page 1 makes
                // the success handler clear the list before it adds the fresh rows.
                listView.setPullLoadEnable(false);
                mCurrentPage = 1;
                isLast=false;
                ll_no.setVisibility(View.GONE);
                getData();
            }

            @Override
            public void onLoadMore() {
                listView.setPullRefreshEnable(false);
                // With isLast set, onload is still needed to stop the footer animation, because no
                // request will finish to do it.
                if(isLast){
                    onload();
                }else {
                    getData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // the list's header view takes position 0
                MessageDetailesInfo messageDetailesInfo=messageList.get(position-1);

                // Type 2 opens a detail screen carrying the whole item. Types 4 and 5 pass the
                // title and content to AlertActivity with its own type extra of 2. Any other type
                // ignores the click.
                if (type==2){
                    Intent intent=new Intent(MessageList2Activity.this,MessageDetailsActivity.class);
                    intent.putExtra("messageDetailesInfo",messageDetailesInfo);
                    intent.putExtra("type",2);
                    startActivity(intent);
                }else if (type==4 || type==5){
                    Intent i=new Intent();
                    i.setClass(MessageList2Activity.this,AlertActivity.class);
                    i.putExtra("type",2);
                    i.putExtra("title",messageDetailesInfo.getTitle());
                    i.putExtra("alert",messageDetailesInfo.getContent());
                    // Request code 0; onActivityResult below only passes the result on to the
                    // superclass.
                    startActivityForResult(i, 0);
                }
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the query from the stored phone and token plus pageNo, pageSize and type, and sends
     * it as a GET; the callbacks below handle the response.
     */
    private void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", SharedPreferenceUtils.getStringValue(MessageList2Activity.this, "user_phone"));
        map.put("token", SharedPreferenceUtils.getStringValue(MessageList2Activity.this, "token"));
        map.put("pageNo",mCurrentPage);
        map.put("pageSize",pageSize);
        map.put("type",type);

        final RequestParams requestParams = Utils.formatUrlMap(MessageList2Activity.this, map, false, false);
        MyApplication.getClient().get("https://api.example/Message/getMessages", requestParams,new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The check keeps show from running on a dialog that is already visible.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                Log.e("MessageList2Activity", "https://api.example/Message/getMessages");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                Log.e("MessageList2Activity", jsonObject.toString());

                int code = jsonObject.optInt("code");
                String codeinfo = jsonObject.optString("codeinfo");
                if (Bussiness.COMMON_SUCCESS==code){

                    JSONArray jsonArray = jsonObject.optJSONArray("list");

                    // An empty first page means there are no messages at all, so the list is
                    // cleared and the empty panel shown. An empty later page only marks the end
                    // and leaves mCurrentPage unchanged.
                    if(jsonArray.length()==0){
                        if(mCurrentPage==1){
                            messageList.clear();
                            iv_nowifi.setImageDrawable(getResources().getDrawable(R.mipmap.message_null));
                            tv_no_message.setText("您还没有消息哦");
                            ll_no.setVisibility(View.VISIBLE);
                        }else{
                            isLast=true;
                            ll_no.setVisibility(View.GONE);
                            Utils.showToast("已经是最后一条数据",MessageList2Activity.this);
                        }
                    }else{
                        // Example: page 1 returns 20 rows, so index is 0 and mCurrentPage becomes
                        // 2. Page 2 then returns 15 rows, so index is 20, the list holds 35 and
                        // setSelection(20) scrolls to the first new row.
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
                            info.setDesc(rJSONObject.optString("desc"));

                            messageList.add(info);
                        }
                        listView.setSelection(index);
                        mCurrentPage++;

                    }
                    // Runs in both branches, so an empty first page also redraws the now-cleared
                    // list.
                    message2Adapter.notifyDataSetChanged();

                }else if (Bussiness.COMMON_TOKEN_ERROR==code){
                    // When the server rejects the token, the user is sent to login and this screen
                    // closes.
                    openLoginActivity();
                    Utils.showToast(codeinfo,MessageList2Activity.this);
                    finish();
                }else{
                    Utils.showToast(codeinfo,MessageList2Activity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("MessageList2Activity", throwable.toString());
                Utils.showToast("链接超时，请重试",MessageList2Activity.this);
                // Existing rows stay on screen after a failure; only an empty list swaps in the
                // no-network image and text.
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
                // onFinish follows success and failure alike, so the gestures are always
                // re-enabled and the dialog is always dismissed.
                onload();
                dialog.dismiss();
            }
        });
    }

    private void onload() {
        // Stamps the header with the current month, day, hour and minute as the last refresh time.
        // It then re-enables both pull directions and stops both the refresh and load-more
        // animations.
        SimpleDateFormat df = new SimpleDateFormat("M月d日 HH:mm");
        String nowTime = df.format(new Date(System.currentTimeMillis()));
        listView.setRefreshTime(nowTime);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.stopRefresh();
        listView.stopLoadMore();
    }

}
