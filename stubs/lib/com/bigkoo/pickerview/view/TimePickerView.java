// Stand-in for the picker view library's TimePickerView: a bottom panel with a 取消 / 确定 bar and one
// framework NumberPicker per field flagged in setType (year, month, day, hour, minute, second).
// Without isDialog it is laid over the activity's content view; with isDialog it sits in a Dialog.
// The picked moment is kept within setRangDate (a null end is open).
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final Context context;
    private final OnTimeSelectListener selectListener;
    private final OnTimeSelectChangeListener changeListener;
    private final boolean[] type = new boolean[6];

    // Field values: year, month 0-11, day, hour, minute, second.
    private final int[] min;
    private final int[] max;
    private int[] selected;

    private final FrameLayout root;
    private final LinearLayout container;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Dialog dialog;

    public TimePickerView(TimePickerBuilder builder) {
        context = builder.context;
        selectListener = builder.timeSelectListener;
        changeListener = builder.timeSelectChangeListener;
        for (int i = 0; i < 6; i++) {
            type[i] = builder.type != null && i < builder.type.length && builder.type[i];
        }

        int[] date = fieldsOf(builder.date != null ? builder.date : Calendar.getInstance());
        if (builder.startDate != null) {
            min = fieldsOf(builder.startDate);
        } else {
            int year = builder.endDate != null ? Math.min(date[0], builder.endDate.get(Calendar.YEAR)) : date[0];
            // With no start, the range spans 100 years on either side of the shown year; the
            // library instead falls back to fixed default start and end years.
            min = new int[]{year - 100, 0, 1, 0, 0, 0};
        }
        if (builder.endDate != null) {
            max = fieldsOf(builder.endDate);
        } else {
            max = new int[]{Math.max(min[0], date[0]) + 100, 11, 31, 23, 59, 59};
        }
        selected = normalize(date);

        root = new FrameLayout(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0xFFFFFFFF);
        container.setClickable(true);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView btnCancel = barButton("取消", builder.cancelColor);
        TextView btnSubmit = barButton("确定", builder.submitColor);
        bar.addView(btnCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(btnSubmit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected = normalize(readPickers(selected));
                fillPickers(selected);
                if (changeListener != null) {
                    changeListener.onTimeSelectChanged(toDate(selected));
                }
            }
        };
        for (int i = 0; i < 6; i++) {
            if (!type[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setMinValue(naturalMin(i));
            picker.setMaxValue(naturalMax(i));
            picker.setWrapSelectorWheel(false);
            picker.setOnValueChangedListener(valueChange);
            pickers[i] = picker;
            wheels.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            label.setTextColor(0xFF484848);
            label.setPadding(dp(2), 0, dp(6), 0);
            wheels.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        container.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = normalize(readPickers(selected));
                remove();
                if (selectListener != null) {
                    // Passes the 确定 view as v, while the library passes the view handed to
                    // show(View), or null after a plain show().
                    selectListener.onTimeSelect(toDate(selected), v);
                }
            }
        });

        if (builder.dialog) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
        } else {
            dialog = null;
            root.setBackgroundColor(0x66000000);
            // A tap on the dimmed area outside the panel closes it like 取消.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                }
            });
        }
    }

    private TextView barButton(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setPadding(dp(16), dp(12), dp(16), dp(12));
        tv.setClickable(true);
        return tv;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** Wheel bounds: the range's years, months shown 1-12, days 1-31 (snapped to the month on change). */
    private int naturalMin(int i) {
        switch (i) {
            case 0: return min[0];
            case 1: return 1;
            case 2: return 1;
            default: return 0;
        }
    }

    private int naturalMax(int i) {
        // The month and day wheels always span 1-12 and 1-31 and are clamped only after a change,
        // unlike the library, whose wheels shrink to the range and the month's length.
        switch (i) {
            case 0: return max[0];
            case 1: return 12;
            case 2: return 31;
            case 3: return 23;
            default: return 59;
        }
    }

    private static int[] fieldsOf(Calendar c) {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) {
            v[i] = c.get(FIELDS[i]);
        }
        return v;
    }

    private static Calendar toCalendar(int[] v) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(v[0], v[1], v[2], v[3], v[4], v[5]);
        return c;
    }

    private static Date toDate(int[] v) {
        return toCalendar(v).getTime();
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static boolean samePrefix(int[] a, int[] b, int length) {
        for (int i = 0; i < length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Brings the fields into the range, from year down: while the higher fields equal the range's
     * start (end), a field may not go below (above) the start's (end's) value; the day stays within
     * its month.
     */
    private int[] normalize(int[] in) {
        int[] v = in.clone();
        int[] lowest = {min[0], 0, 1, 0, 0, 0};
        int[] highest = {max[0], 11, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            int lo = samePrefix(v, min, i) ? min[i] : lowest[i];
            int hi = samePrefix(v, max, i) ? max[i] : highest[i];
            if (i == 2) {
                hi = Math.min(hi, daysInMonth(v[0], v[1]));
            }
            if (v[i] > hi) {
                v[i] = hi;
            }
            if (v[i] < lo) {
                v[i] = lo;
            }
        }
        return v;
    }

    private int[] readPickers(int[] base) {
        int[] v = base.clone();
        for (int i = 0; i < 6; i++) {
            if (pickers[i] != null) {
                v[i] = i == 1 ? pickers[i].getValue() - 1 : pickers[i].getValue();
            }
        }
        return v;
    }

    private void fillPickers(int[] v) {
        for (int i = 0; i < 6; i++) {
            if (pickers[i] != null) {
                pickers[i].setValue(i == 1 ? v[i] + 1 : v[i]);
            }
        }
    }

    /**
     * Removes the panel at once; here neither show nor remove animates, while the library slides
     * the panel in and out.
     */
    private void remove() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    public void show() {
        fillPickers(selected);
        if (dialog != null) {
            dialog.show();
            return;
        }
        if (root.getParent() != null) {
            return;
        }
        ViewGroup content = (ViewGroup) ((Activity) context).getWindow().getDecorView()
                .findViewById(android.R.id.content);
        content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The Dialog holding the picker, or null when it is laid over the activity (isDialog(false)). */
    public Dialog getDialog() {
        return dialog;
    }

    /** The picker panel (bar and wheels); its parent is a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }
}
