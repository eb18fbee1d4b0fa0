/*
 * Turns an account and a password into SDK login credentials.
 */
package com.nortator.patriarch.im;

import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class LoginImUtils {

    public static LoginInfo loginim(String account, String pwd){
        // If either value is null or empty, the method returns null instead of credentials.
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)){
            return null;
        }else {
            return new LoginInfo(account,pwd);
        }

    }


}
