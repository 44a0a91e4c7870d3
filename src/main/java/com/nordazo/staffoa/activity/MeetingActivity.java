/*
 * Confirmation screen after a meeting sign-up. It shows the starting intent's "title", "name" and
 * "phone" string extras, and its back button finishes it. A missing extra is null, which leaves
 * that text view empty.
 */
package com.nordazo.staffoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordazo.staffoa.R;

/**
 * 报名成功
 */
public class MeetingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("报名成功");
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_meeting_title = (TextView) findViewById(R.id.tv_meeting_title);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
		// The values are read once in onCreate; nothing updates them while the screen is open.
		tv_meeting_title.setText(getIntent().getStringExtra("title"));
		tv_name.setText(getIntent().getStringExtra("name"));
		tv_phone.setText(getIntent().getStringExtra("phone"));
	}
}
