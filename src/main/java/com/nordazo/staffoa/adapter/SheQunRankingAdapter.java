/*
 * Feeds a list view of AreaRankInfo entries as a ranking, one row per staff member with name,
 * phone and sales total. The rank shown is the row's place in the list, not a value from the data,
 * so entries must already be in ranking order when supplied. setList appends, so added entries
 * rank after the existing ones.
 */
package com.nordazo.staffoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.bean.AreaRankInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 员工社群地区业绩排行AdapterAdapter
 */
public class SheQunRankingAdapter extends BaseAdapter {

	private List<AreaRankInfo> list = null;
	private LayoutInflater inflater = null;
	private Context context;

	public SheQunRankingAdapter(Context context, List<AreaRankInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Appended entries continue the numbering: with 10 rows held, the first new entry shows as
	 * "TOP  11".
	 */
	public void setList(List<AreaRankInfo> list) {
		if (this.list == null) {
			this.list = new LinkedList<AreaRankInfo>();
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
			// A new row is inflated and its views are looked up once; later binds reuse the holder
			// stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_she_qun_ranking, null);
				holder.tv_staff_name = (TextView) convertView.findViewById(R.id.tv_staff_name);
				holder.tv_staff_ranking = (TextView) convertView.findViewById(R.id.tv_staff_ranking);
				holder.tv_staff_phone = (TextView) convertView.findViewById(R.id.tv_staff_phone);
				holder.tv_all_money = (TextView) convertView.findViewById(R.id.tv_all_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AreaRankInfo info = list.get(position);

			holder.tv_staff_name.setText(info.getName());
			// The rank comes from the row position, not from the data, in two digits: "TOP  01".
			holder.tv_staff_ranking.setText("TOP  " + String.format("%02d", position + 1));
			// The total is shown as the bean returns it, after a label and currency sign.
			holder.tv_all_money.setText("业绩总额 ￥" + info.getTotalmoney());
			holder.tv_staff_phone.setText(info.getMobile());
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_staff_name, tv_staff_ranking,tv_staff_phone,tv_all_money;
	}
}
