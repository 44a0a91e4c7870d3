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
import com.nordazo.staffoa.bean.MessageListInfo;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 消息中心分类Adapter
 */
public class MessageListAdapter extends BaseAdapter {

	/**
	 * One message category per row: icon, name, latest message and its time. The unread mark
	 * shows while the category's count (pref "message" + type, raised by the push receiver) is
	 * above 0; it is read at every bind, so notifyDataSetChanged refreshes it.
	 */
	private List<MessageListInfo> list = null;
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

	public MessageListAdapter(Context context, List<MessageListInfo> list) {
		this.context = context;
		this.list = list;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(null != list && list.size() > 0) {
			inflater = (LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_message_list, null);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.iv_unread = (ImageView) convertView.findViewById(R.id.iv_unread);
				holder.tv_sort_name = (TextView) convertView.findViewById(R.id.tv_sort_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_lastmsg = (TextView) convertView.findViewById(R.id.tv_lastmsg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessageListInfo info = list.get(position);

			holder.tv_sort_name.setText(info.getSortName());
			holder.tv_time.setText(info.getTime());
			holder.tv_lastmsg.setText(info.getLastmsg());
			ImageLoader.getInstance().displayImage(info.getImgurl(), holder.iv_icon, options);
			if (SharedPreferenceUtils.getIntValue(context, "message" + info.getType(), 0) > 0) {
				holder.iv_unread.setVisibility(View.VISIBLE);
			} else {
				holder.iv_unread.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_icon, iv_unread;
		TextView tv_sort_name, tv_time, tv_lastmsg;
	}
}
