package com.nordazo.staffoa.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nordazo.staffoa.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

	private static int aliasSequence = 0;

	/**
	 * Puts every entry of the map into request parameters, each value as a string. A null value is
	 * left out. Every caller passes false, false for the two flags.
	 */
	public static RequestParams formatUrlMap(Context context, Map<String, Object> map, boolean urlEncode, boolean keyToLower) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			params.put(entry.getKey(), value == null ? null : String.valueOf(value));
		}
		return params;
	}

	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Callers pass values read with JSONObject.optString, which gives "null" for a JSON null, and
	 * then parse them as numbers, so "null" counts as empty too.
	 */
	public static boolean isNotEmptyString(String str) {
		return str != null && str.length() > 0 && !"null".equals(str);
	}

	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getTime(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}

	public static String getCurrentTime(String pattern) {
		return getTime(new Date(), pattern);
	}

	/**
	 * The versionName of the installed app, "" if it cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Mainland mobile number: 11 digits, the first 1, the second 3 to 9.
	 */
	public static boolean isChinaPhoneLegal(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * Bank card number: 15 to 19 digits passing the Luhn check over the whole number.
	 */
	public static boolean checkBankCard(String cardId) {
		if (cardId == null || !cardId.matches("^\\d{15,19}$")) {
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		for (int i = cardId.length() - 1; i >= 0; i--) {
			int digit = cardId.charAt(i) - '0';
			if (doubled) {
				digit = digit * 2;
				if (digit > 9) {
					digit = digit - 9;
				}
			}
			sum += digit;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}

	/**
	 * Sets the push alias ("0" after logging out).
	 */
	public static void setAlias(String alias) {
		aliasSequence++;
		JPushInterface.setAlias(MyApplication.getContext(), aliasSequence, alias);
	}

	/**
	 * Shares title, description and link through the system share sheet.
	 */
	public static void showShare(Context context, String title, String imgurl, String desc, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}

	public static String getAliPayStatus(Context context) {
		return SharedPreferenceUtils.getStringValue(context, "alipay");
	}

	public static String getUnionPayStatus(Context context) {
		return SharedPreferenceUtils.getStringValue(context, "unionpay");
	}

	public static String getJdPayStatus(Context context) {
		return SharedPreferenceUtils.getStringValue(context, "jdpay");
	}

	public static String getWxPayStatus(Context context) {
		return SharedPreferenceUtils.getStringValue(context, "wxpay");
	}
}
