// Stand-in for the JD Pay SDK's JDPayAuthor: author() opens AuthorActivity for a result; it answers
// the payment as cancelled (result code 1024, jdpay_Result {"payStatus":"JDP_PAY_CANCEL"}).
package com.jdpaysdk.author;

import android.app.Activity;
import android.content.Intent;

public class JDPayAuthor {

    public static final int JDPAY_REQUEST_CODE = 100;

    public void author(Activity activity, String orderId, String merchant, String appId, String signData, String extraInfo) {
        Intent intent = new Intent(activity, AuthorActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("merchant", merchant);
        intent.putExtra("appId", appId);
        intent.putExtra("signData", signData);
        intent.putExtra("extraInfo", extraInfo);
        activity.startActivityForResult(intent, JDPAY_REQUEST_CODE);
    }
}
