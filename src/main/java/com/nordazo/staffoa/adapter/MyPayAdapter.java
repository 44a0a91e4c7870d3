/*
 * Feeds a list view of MyPayInfo salary records, one row per entry showing time, basic pay, merit
 * pay and tax exactly as the bean returns them. Rows come from item_my_pay and reuse a ViewHolder
 * kept in the view tag. setList appends new records and refreshes the view.
 */
package com.nordazo.staffoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.bean.MyPayInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 我的工资AdapterAdapter
 */
public class MyPayAdapter extends BaseAdapter {

	private List<MyPayInfo> list = null;
	private LayoutInflater inflater = null;
	private Context context;

	public MyPayAdapter(Context context, List<MyPayInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Appends rather than replaces, creating the list first if the constructor received null; the
	 * argument must not be null.
	 */
	public void setList(List<MyPayInfo> list) {
		if (this.list == null) {
			this.list = new LinkedList<MyPayInfo>();
		}
		this.list.addAll(list);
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
			// Child views are looked up only when a row is first inflated; recycled rows read them
			// back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_my_pay, null);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_base_pay = (TextView) convertView.findViewById(R.id.tv_base_pay);
				holder.tv_performance_pay = (TextView) convertView.findViewById(R.id.tv_performance_pay);
				holder.tv_tax_money = (TextView) convertView.findViewById(R.id.tv_tax_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyPayInfo info = list.get(position);
			// Values go straight from the bean's getters into the views, with no label or
			// formatting.
			holder.tv_time.setText(info.getTime());
			holder.tv_base_pay.setText(info.getBasicPay());
			holder.tv_performance_pay.setText(info.getMeritPay());

			holder.tv_tax_money.setText(info.getTax());
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_time, tv_base_pay,tv_performance_pay,tv_tax_money;
	}
}
