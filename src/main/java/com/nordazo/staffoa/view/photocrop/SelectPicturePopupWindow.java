/*
 * Inflates the picture-source menu once in the constructor and wires its three buttons and the top
 * area to one click handler. That handler reports a fixed code to the OnSelectedListener and
 * leaves dismissing to the caller. showPopupWindow displays the same menu view in a fresh
 * full-screen PopupWindow at the bottom of the activity. dismissPopupWindow closes it and resets
 * the activity window's alpha.
 */
package com.nordazo.staffoa.view.photocrop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordazo.staffoa.R;

/**
 * Bottom popup to choose where a picture comes from: 拍照 (0), 相册 (1) or 取消 (2). Tapping the
 * dimmed area above counts as 取消.
 */
public class SelectPicturePopupWindow extends PopupWindow implements
		View.OnClickListener {

	private View mMenuView;
	/**
	 * Must be an Activity, because setBackgroundAlpha casts it.
	 */
	Context context;
	private PopupWindow popupWindow;
	private OnSelectedListener mOnSelectedListener;
	private TextView tv_take_photo, tv_pick_photo, tv_cancel;
	private LinearLayout ll_top;

	public SelectPicturePopupWindow(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwin_select_picture, null);
		tv_take_photo = (TextView) mMenuView.findViewById(R.id.tv_take_photo);
		tv_pick_photo = (TextView) mMenuView.findViewById(R.id.tv_pick_photo);
		tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
		ll_top = (LinearLayout) mMenuView.findViewById(R.id.ll_top);

		tv_take_photo.setOnClickListener(this);
		tv_pick_photo.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		ll_top.setOnClickListener(this);
	}

	public void showPopupWindow(Activity packactivity) {
		// Full screen on both axes, so ll_top fills the space above the menu and catches taps
		// there. Each call makes a new window and replaces the reference to any earlier one.
		popupWindow = new PopupWindow(mMenuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.showAtLocation(packactivity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.setFocusable(false);
		popupWindow.update();
	}

	public void dismissPopupWindow() {
		// The alpha is reset even when nothing is showing. Clearing the reference makes a repeated
		// call do nothing beyond that reset.
		setBackgroundAlpha(1.0f);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public interface OnSelectedListener {
		public void OnSelected(View v, int position);
	}

	@Override
	public void onClick(View v) {
		// With no listener the click is ignored, and in every case the popup stays open.
		switch (v.getId()) {
		case R.id.tv_take_photo:

			if (mOnSelectedListener != null) {
				mOnSelectedListener.OnSelected(v, 0);
			}
			break;
		case R.id.tv_pick_photo:

			if (mOnSelectedListener != null) {
				mOnSelectedListener.OnSelected(v, 1);
			}
			break;
		case R.id.tv_cancel:
		case R.id.ll_top:

			if (mOnSelectedListener != null) {
				mOnSelectedListener.OnSelected(v, 2);
			}
			break;
		default:
			break;
		}

	}

	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) context)
				.getWindow().getAttributes();
		// 1.0 leaves the activity window fully opaque; lower values make it translucent.
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().setAttributes(lp);
	}

	public void setOnSelectedListener(OnSelectedListener l) {
		mOnSelectedListener = l;
	}
}
