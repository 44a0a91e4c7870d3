/*
 * Feeds a list view of PerformanceGiftInfo entries, each row showing a name, a phone, the staff
 * member the entry belongs to, and one figure whose meaning depends on the islibao flag. When the
 * flag is true, the row shows the entry's count under a sets label. When it is false, the row
 * shows the money total under a purchase-total label. setIslibao switches the mode for all rows at
 * once and redraws them, and setList appends entries.
 */
package com.nordazo.staffoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.bean.PerformanceGiftInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 业绩达标礼品AdapterAdapter
 */
public class PerformanceGiftAdapter extends BaseAdapter {

	private List<PerformanceGiftInfo> list = null;
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Set for the whole adapter, not per entry, so every row uses the same mode.
	 */
	private boolean islibao;

	public PerformanceGiftAdapter(Context context, List<PerformanceGiftInfo> list,boolean islibao) {
		this.context = context;
		this.list = list;
		this.islibao = islibao;
	}

	/**
	 * Appends to any entries already held, creating the list first if none was given; the argument
	 * must not be null.
	 */
	public void setList(List<PerformanceGiftInfo> list) {
		if (this.list == null) {
			this.list = new LinkedList<PerformanceGiftInfo>();
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Redraws so that rows already on screen switch between the count and money display.
	 */
	public void setIslibao(boolean islibao){
		this.islibao = islibao;
		notifyDataSetChanged();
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
				convertView = inflater.inflate(R.layout.item_performanca, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.tv_libao_number = (TextView) convertView.findViewById(R.id.tv_libao_number);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_attribution_staff_name = (TextView) convertView.findViewById(R.id.tv_attribution_staff_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PerformanceGiftInfo info = list.get(position);

			// Both branches set the label and the value together, so a recycled row never pairs
			// one mode's label with the other mode's value.
			if (islibao){
				holder.tv_type.setText("销售礼包(套)");
				holder.tv_libao_number.setText(info.getNum());
			}else {
				holder.tv_type.setText("进货总计(元)");
				holder.tv_libao_number.setText(info.getMoney());
			}

			holder.tv_name.setText("姓名 "+ info.getName());
			holder.tv_phone.setText("电话 " + info.getMobile());
			holder.tv_attribution_staff_name.setText("归属员工 " +info.getSupername());
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_name, tv_phone,tv_libao_number,tv_type,tv_attribution_staff_name;
	}
}
