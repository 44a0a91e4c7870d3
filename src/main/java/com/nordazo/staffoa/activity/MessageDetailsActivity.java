/*
 * Shows one message in a WebView and lets the user share it or start a meeting sign-up from the
 * page. onCreate reads the MessageDetailesInfo and the integer type from the launching Intent,
 * then initView picks a page address by type, adds the stored token and phone number from
 * SharedPreferenceUtils, and loads it. Script on the page reaches the activity through the object
 * registered as "app". Its operation call is moved onto the main thread by mHandler, checks the
 * sign-up window and opens MeetingSignSubmitActivity. The share view builds a second address for
 * the same type, without token or phone, and passes it to Utils.showShare.
 */
package com.nordazo.staffoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.bean.MessageDetailesInfo;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDetailsActivity extends Activity implements View.OnClickListener {

    private TextView tv_back;
    private LinearLayout ll_share;
    private TextView tv_title;
    private WebView webView;
    /**
     * Set once in onCreate from the Intent extra. initView, the share handler and the sign-up
     * callback all read it without a null check, so the launcher must always supply it.
     */
    private MessageDetailesInfo messageDetailesInfo;
    /**
     * Selects one of three pages for the values 1, 2 and 3. MessageList1Activity passes 1, and a
     * missing extra also falls back to 1.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        Intent intent = getIntent();
        messageDetailesInfo = (MessageDetailesInfo) intent.getSerializableExtra("messageDetailesInfo");
        type = intent.getIntExtra("type", 1);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_share.setVisibility(View.VISIBLE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(messageDetailesInfo.getTitle());
        webView = (WebView) findViewById(R.id.webView);

        tv_back.setOnClickListener(this);
        ll_share.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置支持javascript脚本
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);//加载图片
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDisplayZoomControls(false);//设置内置的缩放控件是否显示，true 显示，false 隐藏。若启用缩放机制则生效
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置WebView缓存模式
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Stays empty when type is not 1, 2 or 3, so the WebView is then given an empty address.
        String url = "";

        // The time parameter takes the current milliseconds, so each load requests a distinct
        // address.
        if (1 == type) {
            url = "https://oa.example/html/c_policy.html?msgid=" + messageDetailesInfo.getMsgid() + "&deviceType=0&versionName=" + Utils.getVersion(this) + "&token=" + SharedPreferenceUtils.getStringValue(this, "token") + "&mobile=" + SharedPreferenceUtils.getStringValue(this, "user_phone") + "&type=" + type + "&time=" + System.currentTimeMillis();
        } else if (2 == type) {
            url = "https://oa.example/html/rp_notice.html?msgid=" + messageDetailesInfo.getMsgid() + "&deviceType=0&versionName=" + Utils.getVersion(this) + "&token=" + SharedPreferenceUtils.getStringValue(this, "token") + "&mobile=" + SharedPreferenceUtils.getStringValue(this, "user_phone") + "&type=" + type + "&time=" + System.currentTimeMillis();

        } else if (3 == type) {
            url = "https://oa.example/html/m_report.html?msgid=" + messageDetailesInfo.getMsgid() + "&deviceType=0&versionName=" + Utils.getVersion(this) + "&token=" + SharedPreferenceUtils.getStringValue(this, "token") + "&mobile=" + SharedPreferenceUtils.getStringValue(this, "user_phone") + "&type=" + type + "&time=" + System.currentTimeMillis();

        }

        // Registered before loadUrl so the page's script can call app.operation from the start of
        // loading.
        webView.addJavascriptInterface(new SignUp(), "app");
        webView.loadUrl(url);


    }

    /**
     * WebView calls JavascriptInterface methods on a background thread, not the main thread. So
     * operation only posts its work to mHandler, which runs it where views and startActivity can
     * be used.
     */
    private final class SignUp {
        @JavascriptInterface
        public void operation(String money) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // The start and end times must match this pattern. A current time before the
                    // start or after the end shows a toast and returns before the submit screen
                    // opens.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    try {
                        Date d1 = df.parse(messageDetailesInfo.getStarttime());
                        Date d2 = df.parse(messageDetailesInfo.getEndtime());
                        if (d1.getTime() > System.currentTimeMillis()) {
                            Utils.showToast("会议报名还未开始", MessageDetailsActivity.this);
                            return;
                        }
                        if (d2.getTime() < System.currentTimeMillis()) {
                            Utils.showToast("会议报名已经结束", MessageDetailsActivity.this);
                            return;
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The extras come from the stored message, including its money value, rather
                    // than from the argument passed by the page.
                    Intent intent = new Intent(MessageDetailsActivity.this, MeetingSignSubmitActivity.class);
                    intent.putExtra("msgid", messageDetailesInfo.getMsgid());
                    intent.putExtra("money", messageDetailesInfo.getMoney());
                    intent.putExtra("title", messageDetailesInfo.getTitle());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Created when the activity instance is constructed, which happens on the main thread, so the
     * runnables posted to it run there.
     */
    Handler mHandler = new Handler();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_share:
                String url = "";
                // These share addresses follow the pattern of the ones loaded in initView but
                // leave out the token and mobile parameters.
                if (1 == type) {
                    url = "https://oa.example/html/c_policy.html?msgid=" + messageDetailesInfo.getMsgid() + "&deviceType=0&versionName=" + Utils.getVersion(this) + "&type=" + type + "&time=" + System.currentTimeMillis();
                    Utils.showShare(this, messageDetailesInfo.getTitle(), messageDetailesInfo.getImgurl(), messageDetailesInfo.getDesc(), url);
                } else if (2 == type) {
                    url = "https://oa.example/html/rp_notice.html?msgid=" + messageDetailesInfo.getMsgid() + "&deviceType=0&versionName=" + Utils.getVersion(this) + "&type=" + type + "&time=" + System.currentTimeMillis();
                    Utils.showShare(this, messageDetailesInfo.getTitle(), messageDetailesInfo.getImgurl(), messageDetailesInfo.getDesc(), url);
                } else if (3 == type) {
                    url = "https://oa.example/html/wm_report.html?msgid=" + messageDetailesInfo.getMsgid() + "&deviceType=0&versionName=" + Utils.getVersion(this) + "&type=" + type + "&time=" + System.currentTimeMillis();
                    Utils.showShare(this, messageDetailesInfo.getTime(), messageDetailesInfo.getImgurl(), messageDetailesInfo.getTitle(), url);

                }

                break;

            default:
                break;
        }

    }

}
