/*
 * Drives the two WeChat callback activities with intents built to look like replies from the
 * WeChat app, then checks where each response ends up. fromWeChat serializes a BaseResp into
 * extras and adds the message extras the entry activities read. The tests reset the static result
 * holders, WeChatPay.sLastResp and LoginActivity.sWeChatAccountLoggedIn, before each launch,
 * because those fields outlive any single activity instance.
 */
package com.normezo.watch.hmwatchmanager.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.normezo.android.tools.pay.wechat.WeChatPay;
import com.normezo.watch.companion.ui.activity.LoginActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest {

    /** An intent as the WeChat app sends it back, with its checksum. */
    private static Intent fromWeChat(Class<? extends Activity> target, BaseResp resp) {
        Bundle bundle = new Bundle();
        // Writes the response's own fields, such as errCode or code, into the bundle that becomes
        // the intent extras.
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        String pkg = "com.tencent.mm";
        return new Intent(RuntimeEnvironment.getApplication(), target)
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, pkg));
    }

    @Test
    public void payResultReachesWeChatPayAndCloses() {
        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Cleared first, so the assertion below can only pass if this launch stored the pay
        // response.
        WeChatPay.sLastResp = null;
        Activity activity = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(WXPayEntryActivity.class, pay)).create().get();
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, WeChatPay.sLastResp.errCode);
        assertTrue(activity.isFinishing());

        WeChatPay.sLastResp = null;
        // A login response delivered to the pay entry must be ignored: nothing is stored and the
        // activity is left running rather than finished.
        Activity other = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(WXPayEntryActivity.class, new SendAuth.Resp())).create().get();
        assertNull(WeChatPay.sLastResp);
        assertFalse(other.isFinishing());
    }

    @Test
    public void loginEntryHandlesTheAnswerAndRaisesTheFlag() {
        // The flag is static, so it is lowered before the launch to prove that this launch raised
        // it.
        LoginActivity.sWeChatAccountLoggedIn = false;
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "code";
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, auth)).create().get();
        assertTrue(LoginActivity.sWeChatAccountLoggedIn);
        // lastResp keeps the handled response, which lets the test read back the code it sent.
        assertEquals("code", ((SendAuth.Resp) activity.lastResp).code);
        assertTrue(activity.isFinishing());
    }
}
