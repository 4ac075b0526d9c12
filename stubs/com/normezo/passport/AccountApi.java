package com.normezo.passport;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.normezo.passport.entity.BindAccount;
import com.normezo.passport.entity.BindResult;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Token;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.passport.entity.UserInfo;

import java.util.List;

/**
 * Stand-in for the passport SDK's account API (the sign-in service); implemented by the
 * in-process AccountApiV2 stand-in.
 */
public interface AccountApi {
    void bindAccount(Activity activity, String account, String cipher, String countryCode, IAccount.Callback<BindResult, ErrorCode> callback);

    void checkLogin(IAccount.Callback<String, ErrorCode> callback);

    String getAccessToken();

    String getCurrentRegion();

    String getCurrentUid();

    Token getLocalToken();

    Token getToken();

    Token getToken(boolean refresh);

    void getToken(boolean refresh, IAccount.Callback<Token, ErrorCode> callback);

    void getInnerToken(boolean refresh, IAccount.Callback<Token, ErrorCode> callback);

    UserInfo getUserInfo();

    boolean isLogin();

    void listAccount(boolean isRefresh, IAccount.Callback<List<BindAccount>, ErrorCode> callback);

    void logout(FragmentActivity activity, IAccount.Callback<String, ErrorCode> callback, boolean logoutSina);

    void logout(IAccount.Callback<String, ErrorCode> callback, boolean logoutSina);

    void offlineLogout();

    void offlineLogout(FragmentActivity activity);

    void relogin(IAccount.Callback<LoginToken, ErrorCode> callback);

    void unbindAccount(String token, String unbindType, IAccount.Callback<String, ErrorCode> callback);

    void verifyAccessToken(String loginToken, IAccount.Callback<TokenInfo, ErrorCode> callback);
}
