/*
 * Gives fragments the same logout as BaseActivity: it resets the alias, clears the saved user
 * fields and login flag, and restarts LoginActivity in a cleared task. Every call here goes
 * through getActivity(), so the fragment must be attached when openLoginActivity runs.
 */
package com.nordazo.staffoa.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;

public class BaseFragment extends Fragment {

    public void openLoginActivity(){
        Utils.setAlias("0");
        SharedPreferenceUtils.saveStringValue(getActivity(),"user_phone","");
        SharedPreferenceUtils.saveStringValue(getActivity(),"token","");
        SharedPreferenceUtils.saveStringValue(getActivity(), "headimg","");
        SharedPreferenceUtils.saveStringValue(getActivity(),"realname","");
        SharedPreferenceUtils.saveBooleanValue(getActivity(),"login_success",false);
        SharedPreferenceUtils.saveStringValue(getActivity(),"IDCardNo","");
        Intent loginIntent=new Intent(getActivity(), LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
    }
}
