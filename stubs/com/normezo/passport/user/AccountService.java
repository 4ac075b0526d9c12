package com.normezo.passport.user;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.Keeper;
import com.normezo.passport.entity.BindAccount;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Message;
import com.normezo.passport.entity.OAuthUser;
import com.normezo.passport.entity.SmsCode;
import com.normezo.passport.v2.impl.AccountApiV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the passport SDK's user service and the account server behind it: an in-process
 * table of accounts. Each call answers through its callback at once.
 */
public class AccountService {
    public static final String NOT_REGISTERED = "0117";
    public static final String REGISTERED = "0118";
    public static final String BAD_CREDENTIALS = "0102";
    public static final String BAD_CAPTCHA = "0108";
    public static final String UNAUTHORIZED = "401";

    public static final Map<String, Account> sAccounts = new HashMap<>();
    public static final Map<String, String> sCaptchas = new HashMap<>();

    public static class Account {
        public String name;
        public String cipher;
        public String uid;
        public String countryCode;
        public List<BindAccount> binds = new ArrayList<>();
    }

    private final Context mContext;
    private final AccountApiV2 mApi;

    public AccountService(Context context, AccountApiV2 api) {
        mContext = context;
        mApi = api;
    }

    public static Account register(String name, String cipher, String countryCode) {
        Account account = new Account();
        account.name = name;
        account.cipher = cipher;
        account.countryCode = countryCode;
        account.uid = String.valueOf(1000000 + sAccounts.size());
        sAccounts.put(name, account);
        return account;
    }

    static <T> void fail(IAccount.Callback<T, ErrorCode> callback, String code) {
        if (callback != null) {
            callback.onError(ErrorCode.builder(code));
        }
    }

    private boolean isCurrentToken(String loginToken) {
        LoginToken token = Keeper.getTokenCache(mContext);
        return token != null && token.tokenInfo != null && TextUtils.equals(token.tokenInfo.loginToken, loginToken);
    }

    private static boolean captchaOk(String key, String captcha) {
        return captcha == null || captcha.equals(sCaptchas.get(key));
    }

    public void submitLogin(String user, String cipher, String countryCode, boolean isLogin, IAccount.Callback<LoginToken, ErrorCode> callback) {
        Account account = sAccounts.get(user);
        if (account == null) {
            fail(callback, NOT_REGISTERED);
        } else if (!TextUtils.equals(account.cipher, cipher)) {
            fail(callback, BAD_CREDENTIALS);
        } else {
            callback.onSuccess(AccountApiV2.issue(mContext, account, "normezo"));
        }
    }

    public void registrations(String account, String cipher, String displayName, String extra, String captcha, String extra2, String countryCode, IAccount.Callback<LoginInfo, ErrorCode> callback) {
        if (sAccounts.containsKey(account)) {
            fail(callback, REGISTERED);
        } else if (!captchaOk(account, captcha)) {
            fail(callback, BAD_CAPTCHA);
        } else {
            LoginToken token = AccountApiV2.issue(mContext, register(account, cipher, countryCode), "normezo");
            callback.onSuccess(toLoginInfo(token));
        }
    }

    private static LoginInfo toLoginInfo(LoginToken token) {
        LoginInfo info = new LoginInfo();
        info.tokenInfo = token.tokenInfo;
        info.region = token.region;
        return info;
    }

    public void changePassword(String identity, String extra, String oldCredentials, String newCredentials, String captcha, String countryCode, IAccount.Callback<String, ErrorCode> callback) {
        Account account = sAccounts.get(identity);
        if (account == null) {
            fail(callback, NOT_REGISTERED);
        } else if (oldCredentials != null && !oldCredentials.equals(account.cipher)) {
            fail(callback, BAD_CREDENTIALS);
        } else if (!captchaOk(identity, captcha)) {
            fail(callback, BAD_CAPTCHA);
        } else {
            account.cipher = newCredentials;
            callback.onSuccess(identity);
        }
    }

    public void resetPassword(String account, String countryCode, String captcha, IAccount.Callback<String, ErrorCode> callback) {
        resetPassword(account, countryCode, null, captcha, callback);
    }

    public void resetPassword(String user, String countryCode, String smsContent, String captcha, IAccount.Callback<String, ErrorCode> callback) {
        if (!sAccounts.containsKey(user)) {
            fail(callback, NOT_REGISTERED);
        } else if (!captchaOk(user, captcha)) {
            fail(callback, BAD_CAPTCHA);
        } else {
            callback.onSuccess(user);
        }
    }

    public void changeUserName(String oldName, String newName, String countryCode, String a, String b, String token, IAccount.Callback<String, ErrorCode> callback) {
        changeUserName(oldName, newName, countryCode, a, b, token, null, null, null, callback);
    }

    public void changeUserName(String oldName, String newName, String countryCode, String a, String b, String token, String c, String d, String region, IAccount.Callback<String, ErrorCode> callback) {
        Account account = sAccounts.get(oldName);
        if (account == null) {
            fail(callback, NOT_REGISTERED);
        } else if (!isCurrentToken(token)) {
            fail(callback, UNAUTHORIZED);
        } else if (sAccounts.containsKey(newName)) {
            fail(callback, REGISTERED);
        } else {
            sAccounts.remove(oldName);
            account.name = newName;
            sAccounts.put(newName, account);
            callback.onSuccess(newName);
        }
    }

    public void checkUserNameStatus(String userName, IAccount.Callback<String, ErrorCode> callback) {
        checkUserNameStatus(userName, null, callback);
    }

    public void checkUserNameStatus(String userName, String token, IAccount.Callback<String, ErrorCode> callback) {
        if (sAccounts.containsKey(userName)) {
            fail(callback, REGISTERED);
        } else {
            callback.onSuccess(userName);
        }
    }

    public void checkSmsBinding(String phoneNum, String countryCode, IAccount.Callback<Message, ErrorCode> callback) {
        Message message = new Message();
        message.message = sAccounts.containsKey(phoneNum) ? "bound" : "unbound";
        callback.onSuccess(message);
    }

    public void getCaptcha(String phoneNumber, IAccount.Callback<byte[], ErrorCode> callback) {
        String code = String.valueOf(1000 + new Random().nextInt(9000));
        sCaptchas.put(phoneNumber, code);
        callback.onSuccess(code.getBytes());
    }

    public void verfyCode(String account, String code, String type, IAccount.Callback<SmsCode, ErrorCode> callback) {
        if (code == null || !captchaOk(account, code)) {
            fail(callback, BAD_CAPTCHA);
            return;
        }
        SmsCode smsCode = new SmsCode();
        smsCode.code = code;
        smsCode.type = type;
        callback.onSuccess(smsCode);
    }

    public void resendConfirmation(String user, String countryCode, String captcha, IAccount.Callback<String, ErrorCode> callback) {
        if (!sAccounts.containsKey(user)) {
            fail(callback, NOT_REGISTERED);
        } else if (!captchaOk(user, captcha)) {
            fail(callback, BAD_CAPTCHA);
        } else {
            callback.onSuccess(user);
        }
    }

    public void getOAuthUser(String loginToken, String appToken, String source, String cc, IAccount.Callback<OAuthUser, ErrorCode> callback) {
        if (!isCurrentToken(loginToken)) {
            fail(callback, UNAUTHORIZED);
            return;
        }
        OAuthUser user = new OAuthUser();
        user.userId = mApi.getCurrentUid();
        user.source = source;
        callback.onSuccess(user);
    }

    public LoginInfo refreshToken(String uid, String phoneNumber, String verificationCode, String countryCode) {
        Account account = sAccounts.get(phoneNumber);
        if (account == null || !account.uid.equals(uid) || verificationCode == null || !captchaOk(phoneNumber, verificationCode)) {
            return null;
        }
        return toLoginInfo(AccountApiV2.issue(mContext, account, "normezo_phone"));
    }

    public LoginInfo getLoginInfo(Context context) {
        LoginToken token = Keeper.getTokenCache(context);
        return token == null ? null : toLoginInfo(token);
    }

    public LoginInfo getCurrentLoginInfo(String uid) {
        LoginInfo info = getLoginInfo(mContext);
        return info != null && info.tokenInfo != null && TextUtils.equals(uid, info.tokenInfo.userId) ? info : null;
    }

    public IMailService getMailService() {
        return new IMailService() {
        };
    }

    public IPhoneService getPhoneService() {
        return new IPhoneService() {
        };
    }
}
