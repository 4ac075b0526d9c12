/*
 * Only the latest response survives, since each call overwrites the one static field.
 */
package com.normezo.android.tools.pay.wechat;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the maker's WeChat pay helper (payment service): it records the pay response it
 * is handed; nothing is ever paid.
 */
public class WeChatPay {
    public static BaseResp sLastResp;

    public static void handleWechatRes(BaseResp resp) {
        sLastResp = resp;
    }
}
