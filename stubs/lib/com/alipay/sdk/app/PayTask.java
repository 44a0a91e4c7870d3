// Stand-in for the Alipay SDK's PayTask: no payment service is reachable, so payV2 answers
// "6001" (user cancelled). Only a test may make it answer paid, through answerPaidForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidForTest = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes payV2 answer paid ("9000") when true. The app never calls this. */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Returns at once and ignores showLoading; the real payV2 blocks while Alipay's payment flow
     * runs.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo == null ? "" : orderInfo);
            result.put("memo", "支付成功");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        return result;
    }
}
