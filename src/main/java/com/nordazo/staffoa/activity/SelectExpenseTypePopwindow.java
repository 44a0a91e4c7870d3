/*
 * A pop-up menu of four expense types plus a top area. Each one reports a fixed integer to a
 * listener. The content view is inflated once in the constructor and reused: showPopupWindow wraps
 * it in a new full-screen PopupWindow, and dismissPopupWindow restores the host window's alpha and
 * drops that window. Callers register the listener with setOnSelectedListener, and clicks that
 * come before registration are ignored.
 */
package com.nordazo.staffoa.activity;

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

public class SelectExpenseTypePopwindow extends PopupWindow implements
		View.OnClickListener {

	private View mMenuView;
	Context context;
	private PopupWindow popupWindow;
	private OnSelectedListener mOnSelectedListener;
	private TextView tv_bussiness, tv_meeting, tv_ad, tv_promote;
	private LinearLayout ll_top;

	/**
	 * The context must be an Activity, because setBackgroundAlpha casts it to one.
	 */
	public SelectExpenseTypePopwindow(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwin_select_expencetype, null);
		tv_bussiness = (TextView) mMenuView.findViewById(R.id.tv_bussiness);
		tv_meeting = (TextView) mMenuView.findViewById(R.id.tv_meeting);
		tv_ad = (TextView) mMenuView.findViewById(R.id.tv_ad);
		tv_promote = (TextView) mMenuView.findViewById(R.id.tv_promote);
		ll_top = (LinearLayout) mMenuView.findViewById(R.id.ll_top);

		tv_bussiness.setOnClickListener(this);
		tv_meeting.setOnClickListener(this);
		tv_ad.setOnClickListener(this);
		tv_promote.setOnClickListener(this);
		ll_top.setOnClickListener(this);
	}

	public void showPopupWindow(Activity packactivity) {
		popupWindow = new PopupWindow(mMenuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// A fully transparent background drawable, so only the inflated layout shows over the host
		// screen.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.showAtLocation(packactivity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		// This is set after showAtLocation, so the update() call below is what applies it to the
		// window that is already showing.
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.setFocusable(false);
		popupWindow.update();
	}

	public void dismissPopupWindow() {
		setBackgroundAlpha(1.0f);
		// When nothing is showing, only the alpha is reset. Once dismissed, the next
		// showPopupWindow call builds a new window.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public interface OnSelectedListener {
		public void OnTypeSelected(View view, int type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The codes map as bussiness 0, meeting 1, ad 2, promote 3. The ll_top area reports 4, so
		// the listener can tell it apart from a real type.
		case R.id.ll_top:

			if (mOnSelectedListener != null) {
				mOnSelectedListener.OnTypeSelected(v, 4);
			}
			break;
		case R.id.tv_bussiness:

			if (mOnSelectedListener != null) {
				mOnSelectedListener.OnTypeSelected(v, 0);
			}
			break;
		case R.id.tv_meeting:

			if (mOnSelectedListener != null) {
				mOnSelectedListener.OnTypeSelected(v, 1);
			}
			break;
		case R.id.tv_ad:

			if (mOnSelectedListener != null) {
				mOnSelectedListener.OnTypeSelected(v, 2);
			}
			break;
		case R.id.tv_promote:

			if (mOnSelectedListener != null) {
				mOnSelectedListener.OnTypeSelected(v, 3);
			}
			break;
		default:
			break;
		}

	}

	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) context)
				.getWindow().getAttributes();
		// 1.0f is fully opaque. This changes the Activity window that hosts the menu, not the
		// pop-up itself.
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().setAttributes(lp);
	}

	public void setOnSelectedListener(OnSelectedListener l) {
		mOnSelectedListener = l;
	}
}
