package com.nordazo.staffoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordazo.staffoa.R;

import java.util.List;

/**
 * 省份列表Adapter
 */
public class ProviceAdapter extends BaseAdapter {

	/**
	 * One province name per row, for choosing the area ranking.
	 */
	private List<String> list = null;
	private LayoutInflater inflater = null;
	private Context context;

	public ProviceAdapter(Context context, List<String> list) {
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
				convertView = inflater.inflate(R.layout.item_provice, null);
				holder.tv_provice = (TextView) convertView.findViewById(R.id.tv_provice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_provice.setText(list.get(position));
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_provice;
	}
}
