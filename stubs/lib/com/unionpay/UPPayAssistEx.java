// Stand-in for the UnionPay SDK's UPPayAssistEx: the payment plugin is never installed, so
// startPay answers -1 (plugin not installed) and starts nothing; installUPPayPlugin opens nothing.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    public static final int PLUGIN_NOT_INSTALLED = -1;

    /**
     * Every argument is ignored, and no plugin is ever started.
     */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_INSTALLED;
    }

    public static void installUPPayPlugin(Context context) {
    }
}
