// Stand-in for the picker view library's OnTimeSelectListener: told the picked date on 确定.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
