/*
 * Grid adapter for the pictures of one expense section. list holds one url string per cell, with
 * position 0 kept for the add cell. getBitmapList picks, by type, the static bitmap list in
 * ExpenseSubmitActivity that lines up with it. getView uses a local bitmap when there is one at
 * that position and otherwise loads the url through the shared ImageLoader. The adapter never
 * changes the list itself; add and delete are only passed to the host's listeners.
 */
package com.nordazo.staffoa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.activity.ExpenseSubmitActivity;
import com.nordazo.staffoa.activity.PhotoViewPagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 报销图片列表Adapter
 */
public class ImagelistAdapter extends BaseAdapter {

	/**
	 * A grid of the pictures of one section of the expense claim. Item 0 is the "ADD" cell, which
	 * calls the add listener. Every other cell shows its picture (the bitmap kept in the matching
	 * list of ExpenseSubmitActivity, or else the url loaded), its 删除 mark calls the delete
	 * listener with the position, and tapping the picture opens PhotoViewPagerActivity at it.
	 * type: 1 invoices, 2-6 meeting, 7-9 advertising, 10-12 promotion.
	 */
	private ArrayList<String> list = null;
	private LayoutInflater inflater = null;
	private Context context;
	private int type;
	/**
	 * Pictures are cached on disk only, and RGB_565 uses half the memory per pixel of ARGB_8888.
	 * The default image covers loading, an empty url and a failed load.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.imgdefault)
			.showImageOnLoading(R.mipmap.imgdefault)
			.showImageOnFail(R.mipmap.imgdefault)
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public ImagelistAdapter(Context context, ArrayList<String> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	/**
	 * Either listener may stay null; a tap on that cell then does nothing.
	 */
	private OnAddButtonClickLitener onAddLitener;
	private OnDeleteButtonClickLitener onDeleteLitener;

	public interface OnAddButtonClickLitener {
		void onClick();
	}

	public void setOnAddClickListener(OnAddButtonClickLitener onClickListener) {
		this.onAddLitener = onClickListener;
	}

	public interface OnDeleteButtonClickLitener {
		void onClick(int pos);
	}

	public void setOnDeleteClickListener(OnDeleteButtonClickLitener onClickListener) {
		this.onDeleteLitener = onClickListener;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The bitmaps ExpenseSubmitActivity keeps for this grid, index for index with the urls.
	 */
	private ArrayList<Bitmap> getBitmapList() {
		// A type outside 1 to 12 returns null, so every picture for it is loaded from its url.
		switch (type) {
			case 1:
				return ExpenseSubmitActivity.receiptBitmapList;
			case 2:
				return ExpenseSubmitActivity.meetingBitmapList1;
			case 3:
				return ExpenseSubmitActivity.meetingBitmapList2;
			case 4:
				return ExpenseSubmitActivity.meetingBitmapList3;
			case 5:
				return ExpenseSubmitActivity.meetingBitmapList4;
			case 6:
				return ExpenseSubmitActivity.meetingBitmapList5;
			case 7:
				return ExpenseSubmitActivity.adBitmapList1;
			case 8:
				return ExpenseSubmitActivity.adBitmapList2;
			case 9:
				return ExpenseSubmitActivity.adBitmapList3;
			case 10:
				return ExpenseSubmitActivity.promoteBitmapList1;
			case 11:
				return ExpenseSubmitActivity.promoteBitmapList2;
			case 12:
				return ExpenseSubmitActivity.promoteBitmapList3;
			default:
				return null;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(null != list && list.size() > 0) {
			inflater = (LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_imagelist, null);
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// a recycled cell may still be waiting for another picture
			ImageLoader.getInstance().cancelDisplayTask(holder.iv_image);

			if (position == 0) {
				// the "ADD" cell
				holder.iv_image.setImageResource(R.mipmap.add_img);
				holder.tv_delete.setVisibility(View.GONE);
				// The listener is cleared because a recycled row may still carry one from a
				// picture cell.
				holder.tv_delete.setOnClickListener(null);
				holder.iv_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onAddLitener != null) {
							onAddLitener.onClick();
						}
					}
				});
			} else {
				ArrayList<Bitmap> bitmaps = getBitmapList();
				// A bitmap is used only when the list is long enough and the slot is set. For
				// example, with a bitmap list of size 2, position 3 falls back to its url.
				if (bitmaps != null && position < bitmaps.size() && bitmaps.get(position) != null) {
					holder.iv_image.setImageBitmap(bitmaps.get(position));
				} else {
					ImageLoader.getInstance().displayImage(list.get(position), holder.iv_image, options);
				}
				holder.tv_delete.setVisibility(View.VISIBLE);
				holder.tv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onDeleteLitener != null) {
							// The position passed is the one this row was last bound with,
							// counting the add cell, so the first picture is 1.
							onDeleteLitener.onClick(position);
						}
					}
				});
				holder.iv_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PhotoViewPagerActivity.class);
						// The viewer receives the section type and the tapped position. The
						// position counts the add cell, so the first picture is sent as index 1.
						intent.putExtra("type", type);
						intent.putExtra("index", position);
						context.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_image;
		TextView tv_delete;
	}
}
