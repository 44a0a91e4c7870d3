/*
 * Hosts three tab fragments in R.id.fl_content. All three are created once in onCreate. showTab
 * switches between them in one transaction: the chosen one is shown (added the first time), the
 * others are hidden, and the tab labels turn red or grey to match. Hidden fragments stay added, so
 * each tab keeps its state while another is shown.
 */
package com.nordazo.staffoa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.nordazo.staffoa.R;

/**
 * 主界面：首页、组织、业绩
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static MainActivity instance;
	private TextView tv_tab_main;
	private TextView tv_tab_organization;
	private TextView tv_tab_performance;
	private FragmentMain fragmentMain;
	private FragmentOrganization fragmentOrganization;
	private FragmentPerformance fragmentPerformance;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		tv_tab_main = (TextView) findViewById(R.id.tv_tab_main);
		tv_tab_organization = (TextView) findViewById(R.id.tv_tab_organization);
		tv_tab_performance = (TextView) findViewById(R.id.tv_tab_performance);
		tv_tab_main.setOnClickListener(this);
		tv_tab_organization.setOnClickListener(this);
		tv_tab_performance.setOnClickListener(this);
		fragmentMain = new FragmentMain();
		fragmentOrganization = new FragmentOrganization();
		fragmentPerformance = new FragmentPerformance();
		// Tab 0 starts selected. On this first call nothing is added yet, so only fragmentMain is
		// added and there is nothing to hide.
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_tab_main:
				showTab(0);
				break;
			case R.id.tv_tab_organization:
				showTab(1);
				break;
			case R.id.tv_tab_performance:
				showTab(2);
				break;
		}
	}

	/**
	 * 显示选中的页，隐藏其他页（第一次显示时添加）
	 */
	private void showTab(int index) {
		// The order in both arrays must match onClick: 0 main, 1 organization, 2 performance.
		Fragment[] fragments = {fragmentMain, fragmentOrganization, fragmentPerformance};
		TextView[] tabs = {tv_tab_main, tv_tab_organization, tv_tab_performance};
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				// isAdded keeps a fragment from being added twice. For example, showTab(1) and
				// then showTab(0) shows the existing fragmentMain again instead of adding a second
				// one.
				if (fragments[i].isAdded()) {
					transaction.show(fragments[i]);
				} else {
					transaction.add(R.id.fl_content, fragments[i]);
				}
				tabs[i].setTextColor(ContextCompat.getColor(this, R.color.red));
			} else {
				if (fragments[i].isAdded()) {
					transaction.hide(fragments[i]);
				}
				tabs[i].setTextColor(ContextCompat.getColor(this, R.color.color_484848));
			}
		}
		// commitNow applies the transaction at once, so isAdded is already true when the next tab
		// click calls showTab.
		transaction.commitNow();
	}
}
