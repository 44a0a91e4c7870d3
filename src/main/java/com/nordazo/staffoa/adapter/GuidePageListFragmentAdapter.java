/*
 * The ViewPager calls instantiateItem and destroyItem for a page change and then finishUpdate.
 * Those calls share curTransaction, which is opened on first need. finishUpdate commits the
 * transaction and runs it at once, so the fragment views exist before isViewFromObject compares
 * them. Pages come from the given list, tagged by container id and position.
 */
package com.nordazo.staffoa.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages framework Fragments (the guide pages) through the framework FragmentManager, the way a
 * fragment pager adapter does: a page is added (or attached again) when the pager wants it, and
 * detached when it leaves, all in one transaction per pager update.
 */
public class GuidePageListFragmentAdapter extends PagerAdapter {

	private FragmentManager fragmentManager;
	private ArrayList<Fragment> fragmentsList;
	private FragmentTransaction curTransaction = null;

	public GuidePageListFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		this.fragmentManager = fm;
		this.fragmentsList = fragments;
	}

	@Override
	public int getCount() {
		return fragmentsList != null ? fragmentsList.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Opened only on first need, so all adds, attaches and detaches of one pager update go
		// into a single transaction.
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		// a page that was detached is still known to the manager under its tag
		String name = "guide:" + container.getId() + ":" + position;
		Fragment fragment = fragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			curTransaction.attach(fragment);
		} else {
			fragment = fragmentsList.get(position);
			curTransaction.add(container.getId(), fragment, name);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		// detach removes only the view; the fragment stays in the manager under its tag, so
		// instantiateItem can attach it again.
		curTransaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			curTransaction.commitAllowingStateLoss();
			curTransaction = null;
			// Running the commit here means getView already returns the page's view when the pager
			// calls isViewFromObject.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
