/*
 * Builds, shows and returns styled dialogs: show wraps any caller-supplied view with a chosen
 * size, gravity and back-key policy, and punchShow inflates a fixed punch-in layout, always
 * centred at wrap-content size with the back key blocked. Both run the same sequence: full-width
 * layout params on the content view, a Dialog with the dialog_style theme, window size and
 * gravity, a different window type when the context is not an Activity, then show. Each returns
 * the dialog already showing, so the caller can dismiss it later.
 */
package com.nordazo.staffoa.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordazo.staffoa.R;

public class DialogUtils {

	/**
	 * 
	 * @param conetext
	 *            Context 上下文
	 * @param view
	 *            View 视图
	 * @param dialogWidth
	 *            int dialog的宽度
	 * @param dialogheight
	 *            int dialog的高度
	 * @param gravity
	 *            int 设置dialog出现的位置 居中 或者 底部
	 * @param isBackCannel
	 *            boolean 是否禁用返回键（true 禁用 false 可用）
	 */
	public static Dialog show(Context conetext, View view, int dialogWidth,
			final int dialogheight, int gravity, boolean isBackCannel) {
		// MATCH_PARENT width makes the content fill whatever window width is set below.
		RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(parames);
		final Dialog dialog = new Dialog(conetext, R.style.dialog_style);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		// Width and height may be pixel counts or the LayoutParams constants MATCH_PARENT (-1) and
		// WRAP_CONTENT (-2).
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = dialogWidth;
		lp.height = dialogheight;
		Window window = dialog.getWindow();
		window.setAttributes(lp);
		window.setGravity(gravity);
		// A non-Activity context has no window token, so an overlay window type is used;
		// TYPE_SYSTEM_DIALOG is set first and then replaced by TYPE_TOAST on API levels above 18
		// or TYPE_SYSTEM_ALERT otherwise.
		if (!(conetext instanceof Activity)) {
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
			if (Build.VERSION.SDK_INT > 18) {
				window.setType(WindowManager.LayoutParams.TYPE_TOAST);
			} else {
				window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
		}
		dialog.show();
		// When back is disabled, the listener consumes KEYCODE_BACK by returning true, so the
		// event never reaches the dialog; every other key returns false and passes through.
		if (isBackCannel) {
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}
				}
			});
		}
		return dialog;
	}

	// 打卡提示框
	public static Dialog punchShow(Context conetext, boolean isSuccess,
			String codeinfo) {
		View view = View.inflate(conetext, R.layout.dialog_punch, null);
		LinearLayout ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		// isSuccess chooses only the background image and button style; codeinfo becomes the
		// message text in both branches.
		if (isSuccess) {
			// 打卡成功
			ll_bg.setBackground(conetext.getResources().getDrawable(
					R.mipmap.punch_success));
			tv_message.setText(codeinfo);
			tv_ok.setBackground(conetext.getResources().getDrawable(
					R.drawable.punch_bg));
		} else {
			// 打卡失败
			ll_bg.setBackground(conetext.getResources().getDrawable(
					R.mipmap.punch_failure));
			tv_message.setText(codeinfo);
			tv_ok.setBackground(conetext.getResources().getDrawable(
					R.drawable.punch_blue_bg));
		}
		RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(parames);
		final Dialog dialog = new Dialog(conetext, R.style.dialog_style);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		Window window = dialog.getWindow();
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		if (!(conetext instanceof Activity)) {
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
			if (Build.VERSION.SDK_INT > 18) {
				window.setType(WindowManager.LayoutParams.TYPE_TOAST);
			} else {
				window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
		}
		dialog.show();
		// Unlike show, back-key blocking here is unconditional, and tv_ok dismisses the dialog.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
