/*
 * Base activity that adds logout. openLoginActivity resets the push alias to "0", blanks the
 * stored user fields and the login flag, then starts LoginActivity in a fresh task.
 */
package com.nordazo.staffoa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;

public class BaseActivity extends AppCompatActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // openLoginActivity builds its Intent from this field, so it must only be called after
        // onCreate.
        context=this;
    }
    public void openLoginActivity(){
        Utils.setAlias("0");
        SharedPreferenceUtils.saveStringValue(this,"user_phone","");
        SharedPreferenceUtils.saveStringValue(this,"token","");
        SharedPreferenceUtils.saveStringValue(this, "headimg","");
        SharedPreferenceUtils.saveStringValue(this,"realname","");
        SharedPreferenceUtils.saveStringValue(this,"IDCardNo","");
        SharedPreferenceUtils.saveBooleanValue(this,"login_success",false);
        Intent loginIntent=new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only works together with NEW_TASK. It wipes the existing task,
        // so back cannot return to logged-in screens.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
    }
}
