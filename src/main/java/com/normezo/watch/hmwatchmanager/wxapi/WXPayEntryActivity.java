/*
 * Receives WeChat SDK callbacks: the launching intent and each new intent are handed to the IWXAPI
 * built in onCreate, which calls back onReq or onResp. Only pay responses are acted on: they are
 * passed to WeChatPay, logged and the activity finishes, while other responses and all requests
 * leave it open.
 */
package com.normezo.watch.hmwatchmanager.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.normezo.android.tools.pay.wechat.WeChatPay;
import com.normezo.watch.util.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // first started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WeChatPay.handleWechatRes(baseResp);
            Log.d("wallet-WXPay", "resp:" + baseResp.errCode);
            finish();
        }
    }
}
