/*
 * Feeds a list view of MyApplyInfo reimbursement requests, one row per entry, showing amount,
 * type, time, review status and, for rejected entries, a reason. Rows are inflated from
 * item_my_apply once and then reused through a ViewHolder kept in the view's tag. Taps on a row's
 * edit and back areas are passed out as the row position to the listeners the host registers, and
 * the host looks the entry up by that position. setList appends to the held list and refreshes the
 * view.
 */
package com.nordazo.staffoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.bean.MyApplyInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 员工申请AdapterAdapter
 */
public class MyApplyAdapter extends BaseAdapter {

	/**
	 * Held by reference from the constructor, so setList appends into the caller's list when one
	 * was passed in; it stays null until setList runs if null was given.
	 */
	private List<MyApplyInfo> list = null;
	private LayoutInflater inflater = null;
	private Context context;

	public MyApplyAdapter(Context context, List<MyApplyInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Both listeners are optional and are checked for null only when a tap happens, so they may be
	 * set before or after rows are drawn.
	 */
	private OnDeleteButtonClickLitener onDeleteLitener;
	private OnEditButtonClickLitener onEditLitener;

	public interface OnDeleteButtonClickLitener {
		void onClick(int position);
	}

	public void setOnDeleteClickListener(OnDeleteButtonClickLitener onClickListener){
		this.onDeleteLitener = onClickListener;
	}

	public interface OnEditButtonClickLitener {
		void onClick(int position);
	}

	public void setOnEditClickListener(OnEditButtonClickLitener onClickListener){
		this.onEditLitener = onClickListener;
	}

	/**
	 * Adds the items after the current ones rather than replacing them, creating an empty list
	 * first if there was none; the argument must not be null.
	 */
	public void setList(List<MyApplyInfo> list) {
		if (this.list == null) {
			this.list = new LinkedList<MyApplyInfo>();
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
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
		// With no data the incoming view is returned unchanged.
		if(null != list && list.size() > 0) {
			inflater = (LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// A fresh row has its child views looked up once; later reuses read them back from the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_my_apply, null);
				holder.tv_apply_money = (TextView) convertView.findViewById(R.id.tv_apply_money);
				holder.tv_apply_type = (TextView) convertView.findViewById(R.id.tv_apply_type);
				holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
				holder.tv_apply_status = (TextView) convertView.findViewById(R.id.tv_apply_status);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.ll_back = (LinearLayout) convertView.findViewById(R.id.ll_back);
				holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
				holder.ll_reason= (LinearLayout) convertView.findViewById(R.id.ll_reason);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyApplyInfo info = list.get(position);

			// Listeners are attached again on every bind so that a recycled row reports its
			// current position, not the one it was first built for.
			holder.ll_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onEditLitener!=null){
						onEditLitener.onClick(position);
					}
				}
			});
			holder.ll_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onDeleteLitener!=null){
						onDeleteLitener.onClick(position);
					}
				}
			});

			holder.tv_apply_money.setText("报销金额：" + info.getMoney());
			holder.tv_time.setText(info.getTime());
			holder.tv_reason.setText("驳回原因：" + info.getReason());
			// Type codes "1" to "4" map to four labels; any other code leaves the type text from
			// the row's previous use.
			String type = info.getType();
			if ("1".equals(type)){
				holder.tv_apply_type.setText("报销类型：差旅费报销");
			}else if ("2".equals(type)){
				holder.tv_apply_type.setText("报销类型：会议费报销");
			}else if ("3".equals(type)){
				holder.tv_apply_type.setText("报销类型：广告宣传费");
			}else if ("4".equals(type)){
				holder.tv_apply_type.setText("报销类型：推广咨询费");
			}

			// Each branch sets reason visibility, both button areas and both text colours, because
			// a recycled row may still carry a rejected row's red text and visible reason. Pending
			// and in-review rows show edit and back, approved rows hide them, and rejected rows
			// show them with the reason in red.
			int status = info.getStatus();
			if (status==0){//等待审核
				holder.tv_apply_status.setText("审核状态：等待审核");
				holder.ll_reason.setVisibility(View.GONE);
				holder.ll_back.setVisibility(View.VISIBLE);
				holder.ll_edit.setVisibility(View.VISIBLE);
				holder.tv_apply_status.setTextColor(context.getResources().getColor(R.color.color_484848));
				holder.tv_time.setTextColor(context.getResources().getColor(R.color.color_484848));
			}else if (1 == status){//审核中
				holder.tv_apply_status.setText("审核状态：审核中");
				holder.ll_reason.setVisibility(View.GONE);
				holder.ll_back.setVisibility(View.VISIBLE);
				holder.ll_edit.setVisibility(View.VISIBLE);
				holder.tv_apply_status.setTextColor(context.getResources().getColor(R.color.color_484848));
				holder.tv_time.setTextColor(context.getResources().getColor(R.color.color_484848));
			}else if (2 == status) {//通过审核
				holder.tv_apply_status.setText("审核状态：通过审核");
				holder.ll_reason.setVisibility(View.GONE);
				holder.ll_back.setVisibility(View.GONE);
				holder.ll_edit.setVisibility(View.GONE);
				holder.tv_apply_status.setTextColor(context.getResources().getColor(R.color.color_484848));
				holder.tv_time.setTextColor(context.getResources().getColor(R.color.color_484848));
			}else if (3 == status){//已拒绝
				holder.tv_apply_status.setText("审核状态：已拒绝");
				holder.ll_reason.setVisibility(View.VISIBLE);
				holder.tv_reason.setText("驳回原因：" + info.getReason());
				holder.tv_apply_status.setTextColor(context.getResources().getColor(R.color.red));
				holder.tv_time.setTextColor(context.getResources().getColor(R.color.red));
				holder.ll_back.setVisibility(View.VISIBLE);
				holder.ll_edit.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		TextView tv_apply_money, tv_apply_type,tv_apply_status,tv_time,tv_reason;
		LinearLayout ll_edit,ll_back,ll_reason;
	}
}
