/*
 * Shows invoice details with example pictures in a grid. onCreate fills the public static list
 * with the add placeholder at index 0 and two example bitmaps after it. ExampleAdapter shows only
 * the entries from index 1 on. Tapping a picture opens PhotoViewPagerActivity with type 13 and an
 * index.
 */
package com.nordazo.staffoa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.utils.Utils;
import com.nordazo.staffoa.view.CustomGridView;

import java.util.ArrayList;

/**
 * 发票信息（开票资料及示例图片）
 */
public class ReceiptInformationActivity extends BaseActivity {

	/**
	 * 示例图片，0 为添加占位图（与其他图片列表一致）
	 */
	public static ArrayList<Bitmap> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_information);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("发票信息");
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Rebuilt on every onCreate, so a new instance replaces the bitmaps that the previous one
		// stored in the static field.
		list = new ArrayList<Bitmap>();
		list.add(BitmapFactory.decodeResource(getResources(), R.mipmap.add_img));
		list.add(BitmapFactory.decodeResource(getResources(), R.mipmap.receipt_example_1));
		list.add(BitmapFactory.decodeResource(getResources(), R.mipmap.receipt_example_2));
		CustomGridView gv_receipt_example = (CustomGridView) findViewById(R.id.gv_receipt_example);
		gv_receipt_example.setAdapter(new ExampleAdapter());
		gv_receipt_example.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ReceiptInformationActivity.this, PhotoViewPagerActivity.class);
				intent.putExtra("type", 13);
				// Grid position p shows list entry p + 1, and the index sent is position + 1. For
				// example, the first cell, receipt_example_1 at list index 1, sends 1.
				intent.putExtra("index", position + 1);
				startActivity(intent);
			}
		});
	}

	/**
	 * 显示 list 中 1..n 的图片
	 */
	class ExampleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Entry 0, the placeholder, is never shown, so the count is one less than the list
			// size: three entries make two cells.
			return list.size() - 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position + 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as an ImageView. A new one gets full width, a 100dp height
			// and center-crop scaling.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(ReceiptInformationActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(ReceiptInformationActivity.this, 100)));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			imageView.setImageBitmap(list.get(position + 1));
			return imageView;
		}
	}
}
