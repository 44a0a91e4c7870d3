/*
 * Shows three fixed guide pages in a ViewPager, built once in onCreate and starting on the first
 * page.
 */
package com.nordazo.staffoa.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.adapter.GuidePageListFragmentAdapter;

import java.util.ArrayList;

public class GuideActivity extends Activity {

	private static final String TAG = "NewGuideActivity";
	private ViewPager mPager;
	private Context context;
	private GuidePageListFragmentAdapter pagerAdapter;
	private ArrayList<Fragment> fragmentsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this activity's window is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		setContentView(R.layout.guide_layout);
		init();
	}

	private void init() {
		fragmentsList = new ArrayList<Fragment>();
		// Each page is created with its index, 0 to 2, so changing this count changes how many
		// pages the pager shows.
		int guidePageCount = 3;
		for (int i = 0; i < guidePageCount; i++) {
			fragmentsList.add(GuideFragment.newInstance(i));
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		// Uses the platform fragment manager, which matches the android.app.Fragment pages in the
		// list.
		pagerAdapter = new GuidePageListFragmentAdapter(getFragmentManager(), fragmentsList);
		mPager.setAdapter(pagerAdapter);
		mPager.setCurrentItem(0);
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
