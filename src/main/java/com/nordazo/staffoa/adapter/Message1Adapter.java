/*
 * Lists company-policy messages. Each row shows a MessageDetailesInfo's time, title and summary,
 * plus its picture when imgurl isn't empty. Pictures load through the shared ImageLoader, cached
 * in memory and on disk as RGB_565. The default image shows while loading, for an empty url and on
 * failure. Rows are recycled through a ViewHolder stored in the row's tag.
 */
package com.nordazo.staffoa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.bean.MessageDetailesInfo;
import com.nordazo.staffoa.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 公司政策消息Adapter
 */
public class Message1Adapter extends BaseAdapter {

	/**
	 * Company policy messages: time, title, picture and summary (desc).
	 */
	private List<MessageDetailesInfo> list = null;
	private LayoutInflater inflater = null;
	private Context context;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.imgdefault)
			.showImageOnLoading(R.mipmap.imgdefault)
			.showImageOnFail(R.mipmap.imgdefault)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public Message1Adapter(Context context, List<MessageDetailesInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be created before the messages are
		// fetched.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With a null or empty list no row is built and convertView is returned unchanged.
		// getCount is 0 then, so the list view asks for no rows.
		if(null != list && list.size() > 0) {
			inflater = (LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_message1, null);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// All three texts are set for every row, so a recycled row shows nothing left over
			// from its previous message.
			MessageDetailesInfo info = list.get(position);

			holder.tv_time.setText(info.getTime());
			holder.tv_title.setText(info.getTitle());
			holder.tv_desc.setText(info.getDesc());
			// a message without a picture shows no picture area
			if (Utils.isNotEmptyString(info.getImgurl())) {
				// Made visible again because a recycled row may have been hidden for a message
				// without a picture.
				holder.iv_image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(info.getImgurl(), holder.iv_image, options);
			} else {
				// Cancelling first stops a load begun for the row's previous message from
				// finishing into this view later.
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_image);
				holder.iv_image.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_time, tv_title, tv_desc;
		ImageView iv_image;
	}
}
