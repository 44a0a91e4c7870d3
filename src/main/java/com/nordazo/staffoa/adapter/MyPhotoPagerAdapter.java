package com.nordazo.staffoa.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

/**
 * 图片浏览Adapter: pages the given PhotoViews; tapping one calls the item click listener.
 */
public class MyPhotoPagerAdapter extends PagerAdapter {

	private ArrayList<PhotoView> list;
	private OnItemClickListener onItemClickListener;

	public MyPhotoPagerAdapter(Context context, ArrayList<PhotoView> list) {
		this.list = list;
	}

	public interface OnItemClickListener {
		void onItemClicked();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = list.get(position);
		container.addView(photoView);
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClicked();
				}
			}
		});
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
