/*
 * Shows the approval-form example page in a WebView, loading Bussiness.RECEIPT_INTRODUCTOIN
 * appended to the site address. The title bar's back button finishes the activity.
 */
package com.nordazo.staffoa.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.utils.Bussiness;

/**
 * 审批单示例页面
 */
public class WebViewActvity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("审批单示例");
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		// With a WebViewClient set, links the page opens load inside this WebView instead of being
		// handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://oa.example" + Bussiness.RECEIPT_INTRODUCTOIN);
	}
}
