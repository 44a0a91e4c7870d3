// Stand-in for the calendar library's CalendarView: a month grid (week header plus up to 6 rows of
// 7 day cells, Sunday first) built in code, starting at today's month. Days given by setSchemeDate
// get a coloured background; tapping a day of the shown month reports it with its scheme.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SCHEME_BACKGROUND = 0xFFFFE0E0;

    private final TextView[] cells = new TextView[42];
    private final LinearLayout[] rows = new LinearLayout[6];
    private final Map<String, Calendar> schemeMap = new HashMap<String, Calendar>();

    private int curYear;
    private int curMonth; // 1-12
    private int curDayTextColor = Color.RED;
    private int curMonthTextColor = 0xFF333333;
    private int otherMonthTextColor = 0xFFBBBBBB;

    private OnMonthChangeListener monthChangeListener;
    private OnDateSelectedListener dateSelectedListener;

    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only LinearLayout sees these attributes. The library's CalendarView reads its colours,
        // week start and other settings from them, but this grid always starts on Sunday with
        // fixed colours.
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = today.get(java.util.Calendar.YEAR);
        curMonth = today.get(java.util.Calendar.MONTH) + 1;

        int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        for (String w : WEEK) {
            TextView tv = new TextView(context);
            tv.setText(w);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(0xFF666666);
            header.addView(tv, new LayoutParams(0, cellHeight, 1));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        OnClickListener cellClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer day = (Integer) v.getTag();
                if (day != null) {
                    selectDay(day);
                }
            }
        };
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < 7; c++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setOnClickListener(cellClick);
                cells[r * 7 + c] = cell;
                row.addView(cell, new LayoutParams(0, cellHeight, 1));
            }
            rows[r] = row;
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        showMonth();
    }

    private static String key(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    /** Fills the grid for curYear/curMonth: cells outside the month stay blank and do nothing. */
    private void showMonth() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(curYear, curMonth - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);

        java.util.Calendar today = java.util.Calendar.getInstance();
        int todayDay = (today.get(java.util.Calendar.YEAR) == curYear
                && today.get(java.util.Calendar.MONTH) + 1 == curMonth)
                ? today.get(java.util.Calendar.DAY_OF_MONTH) : -1;

        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int day = i - offset + 1;
            if (day >= 1 && day <= days) {
                cell.setText(String.valueOf(day));
                cell.setTag(day);
                cell.setClickable(true);
                cell.setTextColor(day == todayDay ? curDayTextColor : curMonthTextColor);
                if (schemeMap.containsKey(key(curYear, curMonth, day))) {
                    // Every marked day gets the same fixed background. The library instead draws
                    // each day's mark in that Calendar's scheme colour or in the view's scheme
                    // colour.
                    cell.setBackgroundColor(SCHEME_BACKGROUND);
                } else {
                    cell.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                cell.setText("");
                cell.setTag(null);
                cell.setClickable(false);
                cell.setTextColor(otherMonthTextColor);
                cell.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        int usedRows = (offset + days + 6) / 7;
        for (int r = 0; r < rows.length; r++) {
            rows[r].setVisibility(r < usedRows ? VISIBLE : GONE);
        }
    }

    /**
     * Only taps are reported here, always with isClick true, and the chosen day is not
     * highlighted. The library also reports a selection when the month is scrolled, with isClick
     * false, and draws the chosen day as selected.
     */
    private void selectDay(int day) {
        if (dateSelectedListener == null) {
            return;
        }
        Calendar calendar = new Calendar();
        calendar.setYear(curYear);
        calendar.setMonth(curMonth);
        calendar.setDay(day);
        Calendar marked = schemeMap.get(key(curYear, curMonth, day));
        if (marked != null) {
            calendar.setScheme(marked.getScheme());
        }
        dateSelectedListener.onDateSelected(calendar, true);
    }

    public void setSchemeDate(List<Calendar> schemeDates) {
        schemeMap.clear();
        if (schemeDates != null) {
            for (Calendar c : schemeDates) {
                schemeMap.put(key(c.getYear(), c.getMonth(), c.getDay()), c);
            }
        }
        showMonth();
    }

    private void moveMonth(int delta) {
        curMonth += delta;
        if (curMonth < 1) {
            curMonth = 12;
            curYear--;
        } else if (curMonth > 12) {
            curMonth = 1;
            curYear++;
        }
        showMonth();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(curYear, curMonth);
        }
    }

    public void scrollToPre() {
        moveMonth(-1);
    }

    public void scrollToNext() {
        moveMonth(1);
    }

    /**
     * This returns the year of the month on screen, whereas the library's getCurYear and
     * getCurMonth give today's date.
     */
    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    /**
     * Today's cell takes curDayTextColor, the month's other days curMonthTextColor, the blank cells
     * outside the month otherMonthTextColor. The grid has no lunar lines, so the lunar colours go unused.
     */
    public void setTextColor(int curDayTextColor, int curMonthTextColor, int otherMonthTextColor,
                             int curMonthLunarTextColor, int otherMonthLunarTextColor) {
        this.curDayTextColor = curDayTextColor;
        this.curMonthTextColor = curMonthTextColor;
        this.otherMonthTextColor = otherMonthTextColor;
        showMonth();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }
}
