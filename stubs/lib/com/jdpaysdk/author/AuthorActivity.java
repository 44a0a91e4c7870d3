// Stand-in for the JD Pay SDK's AuthorActivity: no payment service is reachable, so it answers at once
// with result code 1024 and jdpay_Result {"payStatus":"JDP_PAY_CANCEL"} and finishes.
package com.jdpaysdk.author;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthorActivity extends Activity {

    public static final int JDPAY_RESULT_CODE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("jdpay_Result", "{\"payStatus\":\"JDP_PAY_CANCEL\"}");
        setResult(JDPAY_RESULT_CODE, result);
        finish();
    }
}
