/*
 * Shows a 24-hour TimePicker inside an AlertDialog with positive and negative buttons and reports
 * the chosen time through an OnTimeSetListener. The constructor inflates the picker layout and
 * seeds it with the given hour and minute. Only the positive button forwards the picker's current
 * values to the callback; the negative one just lets the dialog close. Hour and minute are also
 * written to the saved-instance Bundle and read back on restore, so the picker keeps its values.
 */
package com.nordazo.staffoa.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.nordazo.staffoa.R;

/**
 * @description 定制化时间选择器
 * 
 * */
public class TimePickDialog extends AlertDialog implements
		DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

	/**
	 * Bundle keys under which the picker's hour and minute are saved and restored.
	 */
	private static final String HOUR = "start_hour";
	private static final String MINUTE = "start_minute";

	private final TimePicker mTimePicker;
	private final OnTimeSetListener mCallBack;// 更新时间监听


	/**
	 * @param context
	 *            Parent.
	 * @param callBack
	 *            How parent is notified.
	 * @param hour
	 *            The initial hour.
	 * @param minute
	 *            The initial minute.
	 */
	public TimePickDialog(Context context, OnTimeSetListener callBack,
			int hour, int minute) {
		// Theme 0 makes AlertDialog fall back to its default dialog theme.
		this(context, 0, callBack, hour, minute);
	}

	public TimePickDialog(Context context, int theme, OnTimeSetListener callBack,
			int hour, int minute) {
		super(context, theme);
		mCallBack = callBack;

		// getContext() returns the themed context, so the inflated layout picks up the dialog
		// theme.
		Context themeContext = getContext();
		// Both buttons call back into this dialog's onClick, which tells them apart by the which
		// argument.
		setButton(DialogInterface.BUTTON_POSITIVE, "\u786e \u5b9a", this);
		setButton(DialogInterface.BUTTON_NEGATIVE, "\u53d6 \u6d88", this);
		setIcon(0);
		
		LayoutInflater inflater = (LayoutInflater) themeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_picker_dialog, null);
		setView(view);
		
		mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
		mTimePicker.setIs24HourView(true);
		
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			tryNotifyDateSet();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}

	/**
	 * Left empty; the time is read from the picker only when the positive button is pressed.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

	}
	public TimePicker getTimePickerStart() {
		return mTimePicker;
	}
	public void setTime(int hour,int minute){
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
	}
	/**
	 * Notify the callback of the selected time
	 */
	private void tryNotifyDateSet() {
		if (mCallBack != null) {
			// clearFocus commits any value still being typed in the picker before hour and minute
			// are read; with a null callback nothing is reported.
			mTimePicker.clearFocus();
			mCallBack.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
					mTimePicker.getCurrentMinute());
		}
	}

	protected void onStop() {
		super.onStop();
	}

	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt(HOUR, mTimePicker.getCurrentHour());
		state.putInt(MINUTE, mTimePicker.getCurrentMinute());
		return state;
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 for an absent key, so a Bundle without these entries resets the picker
		// to 00:00.
		int start_hour = savedInstanceState.getInt(HOUR);
		int start_minute = savedInstanceState.getInt(MINUTE);

		mTimePicker.setCurrentHour(start_hour);
		mTimePicker.setCurrentMinute(start_minute);

	}

	/**
	 * A callback interface for updating input time when time is selected
	 */
	public interface OnTimeSetListener {
		/**
		 * @param view
		 *            The view associated with this listener.
		 * @param hourOfDay
		 *            The hour that was set.
		 * @param minute
		 *            The minute that was set.
		 */
		void onTimeSet(TimePicker view, int hourOfDay, int minute);
	}

}
