/*
 * Robolectric tests of AccountManager against its in-process account store. Each test registers
 * through the helper, then exercises login, tokens, profile, binding or credentials, and checks
 * both the callback results and the manager's state. Results are read right after each call, so
 * the tests rely on callbacks arriving before the call returns.
 */
package com.normezo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.VolleyLog;
import com.normezo.passport.entity.BindAccount;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Token;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.passport.user.AccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * onSuccess stores the value and onError only the error code string; neither clears the other
     * field, so a reused Result keeps stale data.
     */
    static class Result<T> implements IAccount.Callback<T, ErrorCode> {
        T value;
        String error;

        @Override
        public void onSuccess(T result) {
            value = result;
        }

        @Override
        public void onError(ErrorCode e) {
            error = e.getErrorCode();
        }
    }

    private AccountManager manager;
    private Activity activity;

    @Before
    public void setUp() {
        // Clearing the singleton and the static account map makes getDefault build a fresh manager
        // with no accounts, so no state leaks between tests.
        AccountManager.mDefaultInstance = null;
        AccountService.sAccounts.clear();
        manager = AccountManager.getDefault(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    /**
     * Registration is expected to leave the user signed in; if it fails, value stays null and the
     * dereference throws.
     */
    private String registerAndLogin(String user, String cipher) {
        Result<LoginInfo> reg = new Result<>();
        manager.registrations(user, cipher, "Name", null, "CN", reg);
        return reg.value.tokenInfo.getUserId();
    }

    @Test
    public void setupFlagsAndDiagnostics() {
        // getDefault returns the same instance whichever context it is given.
        assertSame(manager, AccountManager.getDefault(activity));
        manager.setTestMode(true);
        manager.setLogFileEnable(true);
        // The two setters must turn on three static switches: debug mode, the log file and
        // Volley's debug logging.
        assertTrue(Configs.isDebugMode && PanLog.ENABLE_LOG_FILE && VolleyLog.DEBUG);
        String uid = registerAndLogin("13800000000", "pw");
        String info = manager.debugInfo();
        // debugInfo is checked only for the test environment label, the signed-in user id and the
        // provider.
        assertTrue(info, info.contains("[EnvMode] 测试环境"));
        assertTrue(info, info.contains("[UID] " + uid));
        assertTrue(info, info.contains("[Provider] normezo"));
    }

    @Test
    public void activityLoginRegistrationAndProvider() {
        Result<LoginToken> login = new Result<>();
        manager.login(activity, "alice", login);
        // Logging in with an unregistered name fails with 0117 and leaves the provider unset.
        assertEquals("0117", login.error);
        assertEquals("unkown", manager.getProvider());

        Result<LoginToken> reg = new Result<>();
        manager.registration(activity, "alice", reg);
        // Activity registration signs the user in, sets the provider and, when no region is given,
        // takes it from the default locale's country.
        assertEquals(reg.value.getTokenInfo().getUserId(), manager.getCurrentUid());
        assertEquals("xiaomi", manager.getProvider());
        assertEquals(java.util.Locale.getDefault().getCountry(), manager.getCurrentRegion());

        Result<LoginToken> again = new Result<>();
        manager.registration(activity, "alice", "CN", again);
        assertEquals("0118", again.error);

        Result<LoginToken> noActivity = new Result<>();
        manager.login((Activity) null, "alice", noActivity);
        assertEquals("C020004", noActivity.error);
    }

    @Test
    public void passwordAndIdV2Login() {
        registerAndLogin("bob", "secret");
        manager.offlineLogout();
        Result<LoginToken> wrong = new Result<>();
        manager.login("bob", "nope", wrong);
        // A wrong password must both report an error and leave the user signed out.
        assertFalse(wrong.error == null || manager.isLogin());
        Result<LoginToken> right = new Result<>();
        manager.login("bob", "secret", "CN", right);
        assertTrue(manager.isLogin());

        Result<LoginToken> bad = new Result<>();
        manager.loginIdV2(activity, "wechat", "bob", "CN", bad);
        // loginIdV2 rejects wechat with C030005, while normezo_phone succeeds and becomes the
        // provider even with an empty region.
        assertEquals("C030005", bad.error);
        Result<LoginToken> phone = new Result<>();
        manager.loginIdV2(activity, "normezo_phone", "bob", "", phone);
        assertEquals("normezo_phone", manager.getProvider());
    }

    @Test
    public void tokenGetRefreshVerifyAndLogout() {
        registerAndLogin("carol", "pw");
        Token token = manager.getToken();
        String appToken = manager.getAccessToken();
        Result<Token> refreshed = new Result<>();
        manager.refreshToken(refreshed);
        // Refreshing must replace the access token, so the value read before differs afterwards.
        assertNotEquals(appToken, manager.getAccessToken());

        Result<TokenInfo> ok = new Result<>();
        // The login token read before the refresh still verifies for the current user, while an
        // unknown token gets 401.
        manager.verifyAccessToken(token.getTokenInfo().getLoginToken(), ok);
        assertEquals(manager.getCurrentUid(), ok.value.getUserId());
        Result<TokenInfo> bad = new Result<>();
        manager.verifyAccessToken("forged", bad);
        assertEquals("401", bad.error);
        assertThrows(RuntimeException.class, () -> manager.syncRefreshToken());

        Result<String> out = new Result<>();
        manager.logout(out);
        assertFalse(manager.isLogin());
        assertNull(manager.getToken());
        // After logout the token is gone, the HTTP DNS list is empty and checkLogin answers 401.
        assertTrue(manager.getHttpDNS(activity).isEmpty());
        Result<String> check = new Result<>();
        manager.checkLogin(check);
        assertEquals("401", check.error);
    }

    @Test
    public void loginInfoWrittenIsTheOneRead() {
        String uid = registerAndLogin("dave", "pw");
        LoginInfo info = manager.getLoginInfo(activity);
        manager.offlineLogout();
        // The LoginInfo read while signed in, written back after an offline logout, restores the
        // same user both as current and by id.
        assertTrue(manager.setLoginInfo(activity, info));
        assertEquals(uid, manager.getCurrentUid());
        assertEquals(uid, manager.getCurrentLoginInfo(uid).tokenInfo.getUserId());
    }

    @Test
    public void profileAndBinding() {
        registerAndLogin("erin", "pw");
        Result<com.normezo.passport.entity.Profile> profile = new Result<>();
        manager.getProfile(profile);
        assertEquals("erin", profile.value.nickName);

        // Binding an email and then a phone gives two bound accounts; unbinding the phone kind
        // leaves one.
        manager.bindAccount(activity, "erin@example.org", new Result<>());
        manager.bindAccount(activity, "13900000000", "CN", new Result<>());
        Result<List<BindAccount>> list = new Result<>();
        manager.listAccount(list);
        assertEquals(2, list.value.size());
        manager.unbindAccount(manager.getToken().getTokenInfo().getLoginToken(), "phone", new Result<>());
        // The list Result is reused, so the second listing overwrites value, which is what the
        // count reads.
        manager.listAccount(false, list);
        assertEquals(1, list.value.size());
        Result<com.normezo.passport.entity.BindResult> noActivity = new Result<>();
        manager.bindAccount(null, "x", noActivity);
        assertEquals("C020004", noActivity.error);
    }

    @Test
    public void credentialsAndVerification() {
        registerAndLogin("frank", "old");
        Result<String> change = new Result<>();
        manager.changePassword("frank", "old", "new", change);
        Result<LoginToken> login = new Result<>();
        manager.login("frank", "new", login);
        assertNull(login.error);

        Result<String> reset = new Result<>();
        manager.resetPassword("frank", "CN", reset);
        // resetPassword hands back the user name, and checkUserNameStatus treats an existing name
        // as taken with 0118.
        assertEquals("frank", reset.value);
        Result<String> taken = new Result<>();
        manager.checkUserNameStatus("frank", taken);
        assertEquals("0118", taken.error);

        Result<byte[]> captcha = new Result<>();
        manager.getCaptcha("frank", captcha);
        Result<com.normezo.passport.entity.SmsCode> code = new Result<>();
        // The captcha bytes, read as a string, are the code verfyCode accepts; any other code
        // fails with 0108 in the reused Result.
        manager.verfyCode("frank", new String(captcha.value), "reset", code);
        assertNull(code.error);
        manager.verfyCode("frank", "0000", "reset", code);
        assertEquals("0108", code.error);
    }
}
