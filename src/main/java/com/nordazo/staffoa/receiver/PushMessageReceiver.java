package com.nordazo.staffoa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordazo.staffoa.utils.SharedPreferenceUtils;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送消息：按消息类型（1-5）累加未读数 message1..message5
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		try {
			int type = new JSONObject(extra).optInt("type");
			if (type >= 1 && type <= 5) {
				String key = "message" + type;
				SharedPreferenceUtils.saveIntValue(context, key, SharedPreferenceUtils.getIntValue(context, key, 0) + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
