/*
 * Shows a modal loading dialog in the app's dialog style: createDialog inflates the layout,
 * centres the window and looks up the message view, which setMessage then writes to.
 */
package com.nordazo.staffoa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.nordazo.staffoa.R;

/**
 * The loading dialog: a spinning progress bar and a short message, centred on a dimmed screen.
 */
public class LoadingProgressDialog extends Dialog {

	private TextView tv_loading_msg;

	public LoadingProgressDialog(Context context) {
		super(context, R.style.dialog_style);
	}

	/**
	 * Sets the content up and returns this dialog, ready to show.
	 */
	public LoadingProgressDialog createDialog() {
		setContentView(R.layout.dialog_loading_progress);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		tv_loading_msg = (TextView) findViewById(R.id.tv_loading_msg);
		return this;
	}

	public void setMessage(String message) {
		// createDialog must run first, because until then tv_loading_msg is null and this call
		// throws NullPointerException.
		tv_loading_msg.setText(message);
	}
}
