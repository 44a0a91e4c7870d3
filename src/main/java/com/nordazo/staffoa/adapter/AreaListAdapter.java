/*
 * Lists province, city or district names, one row with a single TextView per AreaItemEntity in the
 * list it was given. Rows are recycled with a ViewHolder kept in the row's tag, so only a new row
 * is inflated and looked up.
 */
package com.nordazo.staffoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.bean.AreaItemEntity;

import java.util.List;

/**
 * 省市区选择Adapter
 */
public class AreaListAdapter extends BaseAdapter {

	/**
	 * One province, city or district name per row.
	 */
	private List<AreaItemEntity> list = null;
	private LayoutInflater inflater = null;
	private Context context;

	public AreaListAdapter(Context context, List<AreaItemEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before the data arrives.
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
		// With a null or empty list no row is built and convertView is returned as given. getCount
		// is 0 then, so a list view asks for no rows.
		if(null != list && list.size() > 0) {
			inflater = (LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_area, null);
				holder.tv_area_name = (TextView) convertView.findViewById(R.id.tv_area_name);
				// The holder is kept in the tag so a recycled row skips findViewById.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the name is bound, so the same view works for provinces, cities and districts.
			holder.tv_area_name.setText(list.get(position).getName());
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_area_name;
	}
}
