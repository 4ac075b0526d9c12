/*
 * Passes WeChat entry callbacks to the inherited proxy activity and records a WeChat login when
 * the activity is created.
 */
package com.normezo.watch.hmwatchmanager.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.normezo.passport.WXEntryProxyActivity;
import com.normezo.watch.companion.ui.activity.LoginActivity;

public class WXEntryActivity extends WXEntryProxyActivity{
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This static flag is shared with LoginActivity; it is set on every creation and never
        // cleared here.
        LoginActivity.sWeChatAccountLoggedIn = true;
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
    }
}
