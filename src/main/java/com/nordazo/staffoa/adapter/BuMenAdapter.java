/*
 * Lists department members, one row per BuMenInfo. Each row binds name, position, mobile,
 * superior, community total, total rate, per-capita figure and per-capita rate into eight
 * TextViews. The rows are recycled through a ViewHolder stored in the row's tag. The adapter only
 * reads the list; it never changes it.
 */
package com.nordazo.staffoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.bean.BuMenInfo;

import java.util.List;

/**
 * 部门成员Adapter
 */
public class BuMenAdapter extends BaseAdapter {

	/**
	 * One member per row: name, position, phone and superior, then the community total and the
	 * per-capita figure, each with its rate, in the order of the list header's sort columns.
	 */
	private List<BuMenInfo> list = null;
	private LayoutInflater inflater = null;
	private Context context;

	/**
	 * The list is kept by reference; the host fills it and calls notifyDataSetChanged.
	 */
	public BuMenAdapter(Context context, List<BuMenInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before the data has loaded.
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
		// With a null or empty list no row is built and convertView is returned as it came.
		// getCount is 0 then, so this doesn't happen in normal use.
		if(null != list && list.size() > 0) {
			inflater = (LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// Only a new row is inflated and has its eight views looked up; a recycled row gets
			// them from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_bumen, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
				holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
				holder.tv_supername = (TextView) convertView.findViewById(R.id.tv_supername);
				holder.tv_moneytotal = (TextView) convertView.findViewById(R.id.tv_moneytotal);
				holder.tv_totalrate = (TextView) convertView.findViewById(R.id.tv_totalrate);
				holder.tv_moneypercapital = (TextView) convertView.findViewById(R.id.tv_moneypercapital);
				holder.tv_percapitalrate = (TextView) convertView.findViewById(R.id.tv_percapitalrate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row sets all eight texts, so a recycled row never keeps values from the member
			// it showed before.
			BuMenInfo info = list.get(position);

			holder.tv_name.setText(info.getName());
			holder.tv_position.setText(info.getPosition());
			holder.tv_mobile.setText(info.getMobile());
			// Superior and the two rates get a fixed label prefix; for example, a totalrate of
			// "12%" shows as "比率 12%". The money values are shown exactly as the bean returns
			// them.
			holder.tv_supername.setText("上级 " + info.getSupername());
			holder.tv_moneytotal.setText(info.getMoneytotal());
			holder.tv_totalrate.setText("比率 " + info.getTotalrate());
			holder.tv_moneypercapital.setText(info.getMoneypercapital());
			holder.tv_percapitalrate.setText("比率 " + info.getPercapitalrate());
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_name, tv_position, tv_mobile, tv_supername, tv_moneytotal, tv_totalrate,
				tv_moneypercapital, tv_percapitalrate;
	}
}
