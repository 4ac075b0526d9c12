package com.normezo.passport.v2.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.normezo.passport.AccountApi;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.Keeper;
import com.normezo.passport.entity.BindAccount;
import com.normezo.passport.entity.BindResult;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Profile;
import com.normezo.passport.entity.Token;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.passport.entity.UserInfo;
import com.normezo.passport.entity.UserRegion;
import com.normezo.passport.user.AccountService;
import com.normezo.passport.user.AccountService.Account;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the passport SDK's account API (sign-in service): no sign-in page and no server.
 * It answers through the callbacks at once, issues a token at login and keeps it in the
 * project's Keeper until logout. Accounts live in the AccountService stand-in.
 */
public class AccountApiV2 implements AccountApi {
    private final Context mContext;

    public AccountApiV2(Context context) {
        mContext = context;
    }

    public static LoginToken issue(Context context, Account account, String provider) {
        LoginToken token = new LoginToken();
        token.provider = provider;
        token.countryCode = account.countryCode;
        token.region = account.countryCode;
        token.tokenInfo = new TokenInfo();
        token.tokenInfo.userId = account.uid;
        token.tokenInfo.loginToken = UUID.randomUUID().toString();
        token.tokenInfo.appToken = UUID.randomUUID().toString();
        Keeper.setTokenCache(context, token);
        return token;
    }

    private static void fail(IAccount.Callback<?, ErrorCode> callback, String code) {
        if (callback != null) {
            callback.onError(ErrorCode.builder(code));
        }
    }

    private Account current() {
        String uid = getCurrentUid();
        for (Account account : AccountService.sAccounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private static void signIn(Context context, String user, String region, boolean isLogin, String provider, IAccount.Callback<LoginToken, ErrorCode> callback) {
        Account account = AccountService.sAccounts.get(user);
        if (isLogin && account == null) {
            fail(callback, AccountService.NOT_REGISTERED);
        } else if (!isLogin && account != null) {
            fail(callback, AccountService.REGISTERED);
        } else {
            if (account == null) {
                account = AccountService.register(user, null, region);
            }
            callback.onSuccess(issue(context, account, provider));
        }
    }

    public static void loginV2(Context context, String type, String tokenType, String source, String identity, String region, boolean isLogin, boolean openLog, IAccount.Callback<LoginToken, ErrorCode> callback) {
        signIn(context, identity, region, isLogin, source, callback);
    }

    public void login(Activity activity, String user, String region, boolean isLogin, IAccount.Callback<LoginToken, ErrorCode> callback) {
        signIn(mContext, user, region, isLogin, "mi", callback);
    }

    public void regLogin(Activity activity, String user, String countryCode, boolean register, boolean isLogin, IAccount.Callback<LoginToken, ErrorCode> callback) {
        signIn(mContext, user, countryCode, isLogin, "mi", callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public Token getLocalToken() {
        return Keeper.getTokenCache(mContext);
    }

    @Override
    public Token getToken() {
        return getLocalToken();
    }

    @Override
    public Token getToken(boolean refresh) {
        LoginToken token = Keeper.getTokenCache(mContext);
        if (token != null && refresh) {
            token.tokenInfo.appToken = UUID.randomUUID().toString();
            Keeper.setTokenCache(mContext, token);
        }
        return token;
    }

    @Override
    public void getToken(boolean refresh, IAccount.Callback<Token, ErrorCode> callback) {
        Token token = getToken(refresh);
        if (token == null) {
            fail(callback, AccountService.UNAUTHORIZED);
        } else {
            callback.onSuccess(token);
        }
    }

    @Override
    public void getInnerToken(boolean refresh, IAccount.Callback<Token, ErrorCode> callback) {
        getToken(refresh, callback);
    }

    @Override
    public String getAccessToken() {
        Token token = getLocalToken();
        return token == null ? null : token.tokenInfo.appToken;
    }

    @Override
    public String getCurrentRegion() {
        Token token = getLocalToken();
        return token == null ? null : token.region;
    }

    public String getCountryCode() {
        Token token = getLocalToken();
        return token == null ? null : token.countryCode;
    }

    @Override
    public String getCurrentUid() {
        Token token = getLocalToken();
        return token == null ? null : token.tokenInfo.userId;
    }

    @Override
    public boolean isLogin() {
        return getLocalToken() != null;
    }

    @Override
    public void checkLogin(IAccount.Callback<String, ErrorCode> callback) {
        if (isLogin()) {
            callback.onSuccess(getCurrentUid());
        } else {
            fail(callback, AccountService.UNAUTHORIZED);
        }
    }

    @Override
    public void verifyAccessToken(String loginToken, IAccount.Callback<TokenInfo, ErrorCode> callback) {
        Token token = getLocalToken();
        if (token != null && TextUtils.equals(token.tokenInfo.loginToken, loginToken)) {
            callback.onSuccess(token.tokenInfo);
        } else {
            fail(callback, AccountService.UNAUTHORIZED);
        }
    }

    @Override
    public void relogin(IAccount.Callback<LoginToken, ErrorCode> callback) {
        Account account = current();
        if (account == null) {
            fail(callback, AccountService.UNAUTHORIZED);
        } else {
            callback.onSuccess(issue(mContext, account, getLocalToken().provider));
        }
    }

    @Override
    public UserInfo getUserInfo() {
        Account account = current();
        if (account == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userId = account.uid;
        info.nickName = account.name;
        info.region = account.countryCode;
        return info;
    }

    public Profile getProfile() {
        UserInfo info = getUserInfo();
        if (info == null) {
            return null;
        }
        Profile profile = new Profile();
        profile.userId = info.userId;
        profile.nickName = info.nickName;
        return profile;
    }

    public Profile getProfile(String region, String appToken) {
        return TextUtils.equals(appToken, getAccessToken()) ? getProfile() : null;
    }

    public void getProfile(IAccount.Callback<Profile, ErrorCode> callback) {
        getProfile(getCurrentRegion(), getAccessToken(), callback);
    }

    public void getProfile(String region, String appToken, IAccount.Callback<Profile, ErrorCode> callback) {
        Profile profile = getProfile(region, appToken);
        if (profile == null) {
            fail(callback, AccountService.UNAUTHORIZED);
        } else {
            callback.onSuccess(profile);
        }
    }

    public void checkUserTransferCountry(Context context, String userId, IAccount.Callback<UserRegion, ErrorCode> callback) {
        for (Account account : AccountService.sAccounts.values()) {
            if (account.uid.equals(userId)) {
                UserRegion region = new UserRegion();
                region.userId = userId;
                region.region = account.countryCode;
                callback.onSuccess(region);
                return;
            }
        }
        fail(callback, AccountService.NOT_REGISTERED);
    }

    public void checkUserTransferCountry(Context context, String identity, String identifier, String countryCode, IAccount.Callback<UserRegion, ErrorCode> callback) {
        Account account = AccountService.sAccounts.get(identity);
        if (account == null) {
            fail(callback, AccountService.NOT_REGISTERED);
        } else {
            checkUserTransferCountry(context, account.uid, callback);
        }
    }

    @Override
    public void bindAccount(Activity activity, String account, String cipher, String countryCode, IAccount.Callback<BindResult, ErrorCode> callback) {
        Account user = current();
        if (user == null) {
            fail(callback, AccountService.UNAUTHORIZED);
            return;
        }
        BindAccount bind = new BindAccount();
        bind.type = countryCode == null ? "email" : "phone";
        bind.account = account;
        user.binds.add(bind);
        BindResult result = new BindResult();
        result.type = bind.type;
        result.account = account;
        callback.onSuccess(result);
    }

    @Override
    public void unbindAccount(String token, String unbindType, IAccount.Callback<String, ErrorCode> callback) {
        Account user = current();
        Token local = getLocalToken();
        if (user == null || !TextUtils.equals(local.tokenInfo.loginToken, token)) {
            fail(callback, AccountService.UNAUTHORIZED);
            return;
        }
        user.binds.removeIf(bind -> bind.type.equals(unbindType));
        callback.onSuccess(unbindType);
    }

    @Override
    public void listAccount(boolean isRefresh, IAccount.Callback<List<BindAccount>, ErrorCode> callback) {
        Account user = current();
        if (user == null) {
            fail(callback, AccountService.UNAUTHORIZED);
        } else {
            callback.onSuccess(user.binds);
        }
    }

    @Override
    public void logout(FragmentActivity activity, IAccount.Callback<String, ErrorCode> callback, boolean logoutSina) {
        logout(callback, logoutSina);
    }

    @Override
    public void logout(IAccount.Callback<String, ErrorCode> callback, boolean logoutSina) {
        String uid = getCurrentUid();
        offlineLogout();
        if (callback != null) {
            callback.onSuccess(uid);
        }
    }

    @Override
    public void offlineLogout() {
        Keeper.clear(mContext);
    }

    @Override
    public void offlineLogout(FragmentActivity activity) {
        offlineLogout();
    }
}
