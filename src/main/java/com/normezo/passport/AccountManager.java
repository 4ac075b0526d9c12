/*
 * Provides one front object for the account system: most public methods pass their arguments on,
 * either to an AccountApiV2 instance or to an AccountService built around that same instance.
 * Omitted parameters are filled with null, fixed boolean flags or the device locale's country.
 * Callers normally get a process-wide instance from getDefault, which builds it once from the
 * application context. The Activity-based login, bind and registration methods report C020004 when
 * the activity is null, while the WithoutRef variants skip that check. Token data comes from
 * Keeper's cache or from getToken with a refresh flag, and the blocking refresh methods throw when
 * called on the main thread.
 */
package com.normezo.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyLog;
import com.normezo.passport.entity.BindAccount;
import com.normezo.passport.entity.BindResult;
import com.normezo.passport.entity.HttpDNS;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Message;
import com.normezo.passport.entity.OAuthUser;
import com.normezo.passport.entity.Profile;
import com.normezo.passport.entity.SmsCode;
import com.normezo.passport.entity.Token;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.passport.entity.UserInfo;
import com.normezo.passport.entity.UserRegion;
import com.normezo.passport.net.WebAPI;
import com.normezo.passport.user.AccountService;
import com.normezo.passport.user.IMailService;
import com.normezo.passport.user.IPhoneService;
import com.normezo.passport.v2.impl.AccountApiV2;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The constructor is public, so getDefault is not the only way to get an instance. Each instance
 * builds its own AccountApiV2 and AccountService, while Configs and PanLog flags are static and
 * shared by all of them.
 */
public class AccountManager {

    /**
     * Set from getApplicationContext() in the constructor, so an instance created with an Activity
     * does not keep that Activity alive.
     */
    public Context mContext;
    public AccountApiV2 mAccount;
    /**
     * Constructed with the same AccountApiV2 held in mAccount, so calls routed through either
     * field reach one API object.
     */
    public AccountService mAccountService;
    /**
     * Volatile so a thread that sees a non-null value in getDefault's unlocked first check also
     * sees the fully constructed manager.
     */
    public static volatile AccountManager mDefaultInstance;

    /**
     * Keeper.compatCheck runs before the API object is created, and the service is created after
     * it because it takes mAccount as an argument. PanLog.init comes last in the sequence.
     */
    public AccountManager(Context context) {
        mContext = context.getApplicationContext();
        Keeper.compatCheck(mContext);
        mAccount = new AccountApiV2(mContext); // 使用API二代的实例
        mAccountService = new AccountService(mContext, mAccount);
        PanLog.init(mContext);
    }

    /**
     * Double-checked locking: the class lock is taken only while no instance exists. The context
     * passed on the first call that creates the instance is the one kept, and contexts passed on
     * later calls are ignored.
     */
    public static AccountManager getDefault(Context context) {
        if (mDefaultInstance == null) {
            synchronized (AccountManager.class) {
                if (mDefaultInstance == null)
                    mDefaultInstance = new AccountManager(context.getApplicationContext());
            }
        }
        return mDefaultInstance;
    }

    /**
     * Delegates to refreshToken, so it ends in mAccount.getToken(true, callback), the same
     * forced-refresh path.
     */
    public void asyncRefreshToken(IAccount.Callback<Token, ErrorCode> callback) {
        PanLog.d("###syncRefreshToken");
        this.refreshToken(callback);
    }

    public void bindAccount(Activity activity, String account, IAccount.Callback<BindResult, ErrorCode> callback) {
        this.bindAccount(activity, account, null, null, callback);
    }

    public void bindAccount(Activity activity, String account, String countryCode, IAccount.Callback<BindResult, ErrorCode> callback) {
        this.bindAccount(activity, account, null, countryCode, callback);
    }

    /**
     * The weak reference is created from a parameter that still holds the activity strongly, so
     * get() returns null only when the activity argument itself is null. In that case C020004 goes
     * to a non-null callback and nothing is sent. Otherwise the original activity goes to
     * mAccount.
     */
    public void bindAccount(Activity activity, String account, String cipher, String countryCode, IAccount.Callback<BindResult, ErrorCode> callback) {
        WeakReference<Activity> activityWR = new WeakReference(activity);
        if (activityWR.get() == null) {
            if (callback != null) {
                callback.onError(ErrorCode.builder("C020004"));
            }
            PanLog.d("[bindAccount] activity ref is null");
        } else {
            this.mAccount.bindAccount(activity, account, cipher, countryCode, callback);
        }
    }

    /**
     * This overload takes no new password. It sends null in the third slot and oldCredentials in
     * the fourth, which the other overloads use for the new credentials, so the service receives
     * (oldIdentity, null, null, oldCredentials, null, countryCode).
     */
    public void changePassword(String oldIdentity, String oldCredentials, IAccount.Callback<String, ErrorCode> callback, String countryCode) {
        this.mAccountService.changePassword(oldIdentity, null, null, oldCredentials, null, countryCode, callback);
    }

    /**
     * Each three-credential overload keeps the same slot layout: identity, null, old, new, then
     * captcha and countryCode, with null for whichever of these the overload lacks.
     */
    public void changePassword(String identity, String oldCredentials, String newCredentials, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.changePassword(identity, null, oldCredentials, newCredentials, null, null, callback);
    }

    public void changePassword(String identity, String oldCredentials, String newCredentials, IAccount.Callback<String, ErrorCode> callback, String countryCode) {
        this.mAccountService.changePassword(identity, null, oldCredentials, newCredentials, null, countryCode, callback);
    }

    public void changePassword(String identity, String oldCredentials, String newCredentials, String captcha, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.changePassword(identity, null, oldCredentials, newCredentials, captcha, null, callback);
    }

    /**
     * Uses the seven-argument service overload with null for its fourth and fifth slots and no
     * region.
     */
    public void changeUserName(String oldName, String newName, String countryCode, String token, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.changeUserName(oldName, newName, countryCode, null, null, token, callback);
    }

    /**
     * Uses the ten-argument service overload, passing null for the four slots this front object
     * never supplies and the region in the ninth slot.
     */
    public void changeUserName(String oldName, String newName, String countryCode, String region, String token, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.changeUserName(oldName, newName, countryCode, null, null, token, null, null, region, callback);
    }

    public void checkLogin(IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###checkLogin");
        this.mAccount.checkLogin(callback);
    }

    public void checkSmsBinding(String phoneNum, String countryCode, IAccount.Callback<Message, ErrorCode> callback) {
        this.mAccountService.checkSmsBinding(phoneNum, countryCode, callback);
    }

    public void checkUserNameStatus(String userName, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.checkUserNameStatus(userName, callback);
    }

    public void checkUserNameStatus(String userName, String token, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.checkUserNameStatus(userName, token, callback);
    }

    public void checkUserTransferCountry(Context context, String userId, IAccount.Callback<UserRegion, ErrorCode> callback) {
        this.mAccount.checkUserTransferCountry(context, userId, callback);
    }

    public void checkUserTransferCountry(Context context, String identity, String identifier, String countryCode, IAccount.Callback<UserRegion, ErrorCode> callback) {
        this.mAccount.checkUserTransferCountry(context, identity, identifier, countryCode, callback);
    }

    /**
     * Builds a multi-line diagnostic string. uid, idToken and appToken stay null when Keeper has
     * no cached LoginToken or it has no TokenInfo, and StringBuilder then prints them as "null".
     */
    public String debugInfo() {
        LoginToken token = Keeper.getTokenCache(this.mContext);
        String uid = null;
        String idToken = null;
        String appToken = null;
        if (token != null) {
            TokenInfo info = token.getTokenInfo();
            if (info != null) {
                uid = info.getUserId();
                idToken = info.getLoginToken();
                appToken = info.getAppToken();
            }
        }

        // EnvMode and Log print fixed Chinese labels chosen by Configs.isDebugMode and
        // PanLog.ENABLE_LOG_FILE. The UserInfo, Provider, Region and CountryCode entries go
        // through this class's public getters, so building the string also writes each getter's
        // "###" debug line.
        StringBuilder sb = new StringBuilder()
                .append("\n[EnvMode] ").append(Configs.isDebugMode ? "测试环境" : "生产环境")
                .append("\n[Log] ").append(PanLog.ENABLE_LOG_FILE ? "已打开" : "已关闭")
                .append("\n[IDLogin] ").append(WebAPI.getIdUrlIndex(true))
                .append("\n[IDReg] ").append(WebAPI.getIdUrlIndex(false))
                .append("\n[IDHost] ").append(WebAPI.getIdUrl(this.mContext, ""))
                .append("\n[UserHost] ").append(Configs.getUserDomain())
                .append("\n[UID] ").append(uid)
                .append("\n[UserInfo] ").append(this.getUserInfo())
                .append("\n[Provider] ").append(this.getProvider())
                .append("\n[AppToken] ").append(appToken)
                .append("\n[Locale Country] ").append(Locale.getDefault().getCountry())
                .append("\n[Region] ").append(this.getCurrentRegion())
                .append("\n[CountryCode] ").append(this.getCountryCode())
                .append("\n[LoginToken] ").append(idToken)
                .append("\n[Version] ").append(Configs.SDK_VERSION);
        return sb.toString();
    }

    public String getAccessToken() {
        PanLog.d("###getAccessToken");
        return this.mAccount.getAccessToken();
    }

    public void getCaptcha(String phoneNumber, IAccount.Callback<byte[], ErrorCode> callback) {
        this.mAccountService.getCaptcha(phoneNumber, callback);
    }

    public Context getContext() {
        return this.mContext;
    }

    public String getCountryCode() {
        PanLog.d("###getCountryCode");
        return this.mAccount.getCountryCode();
    }

    public LoginInfo getCurrentLoginInfo(String uid) {
        return this.mAccountService.getCurrentLoginInfo(uid);
    }

    public String getCurrentRegion() {
        PanLog.d("###getCurrentRegion");
        return this.mAccount.getCurrentRegion();
    }

    public String getCurrentUid() {
        PanLog.d("###getCurrentUid");
        return this.mAccount.getCurrentUid();
    }

    /**
     * Locks on this manager while reading Keeper's token cache. With no cached token it returns
     * the shared empty list from Collections.emptyList(), which cannot be modified.
     */
    public List<HttpDNS> getHttpDNS(Context context) {
        synchronized (this) {
            LoginToken token = Keeper.getTokenCache(context);
            return token == null ? Collections.emptyList() : token.getDomains();
        }
    }

    public LoginInfo getLoginInfo(Context context) {
        return this.mAccountService.getLoginInfo(context);
    }

    public IMailService getMailService() {
        return this.mAccountService.getMailService();
    }

    public void getOAuthUser(String loginToken, String appToken, String source, String cc, IAccount.Callback<OAuthUser, ErrorCode> callback) {
        this.mAccountService.getOAuthUser(loginToken, appToken, source, cc, callback);
    }

    public IPhoneService getPhoneService() {
        return this.mAccountService.getPhoneService();
    }

    public Profile getProfile() {
        return this.mAccount.getProfile();
    }

    public Profile getProfile(String region, String appToken) {
        return this.mAccount.getProfile(region, appToken);
    }

    public void getProfile(IAccount.Callback<Profile, ErrorCode> callback) {
        this.mAccount.getProfile(callback);
    }

    public void getProfile(String region, String appToken, IAccount.Callback<Profile, ErrorCode> callback) {
        this.mAccount.getProfile(region, appToken, callback);
    }

    /**
     * Reads the token held locally by mAccount through getLocalToken rather than getToken. A
     * missing token, or a null or empty provider, gives the literal "unkown".
     */
    public String getProvider() {
        PanLog.d("###getProvider");
        Token token = this.mAccount.getLocalToken();
        if (token != null) {
            String provider = token.getProvider();
            if (!TextUtils.isEmpty(provider)) {
                // Only the exact value "mi" is rewritten, to "xiaomi". Any other non-empty
                // provider is returned unchanged.
                return TextUtils.equals("mi", provider) ? "xiaomi" : provider;
            }
        }
        return "unkown";
    }

    public Token getToken() {
        PanLog.d("###getToken and return token object");
        return this.mAccount.getToken();
    }

    /**
     * Passes false as the refresh flag, whereas refreshToken and asyncRefreshToken call the same
     * method with true.
     */
    public void getToken(IAccount.Callback<Token, ErrorCode> callback) {
        PanLog.d("###getToken and callback");
        this.mAccount.getToken(false, callback);
    }

    public UserInfo getUserInfo() {
        PanLog.d("###getUserInfo");
        return this.mAccount.getUserInfo();
    }

    public boolean isLogin() {
        PanLog.d("###isLogin");
        return this.mAccount.isLogin();
    }

    /**
     * Defaults isRefresh to true, so this overload always asks for a refreshed list.
     */
    public void listAccount(IAccount.Callback<List<BindAccount>, ErrorCode> callback) {
        this.mAccount.listAccount(true, callback);
    }

    public void listAccount(boolean isRefresh, IAccount.Callback<List<BindAccount>, ErrorCode> callback) {
        this.mAccount.listAccount(isRefresh, callback);
    }

    /**
     * Both short overloads go through the five-argument login with isLogin true. The
     * three-argument one passes null as the region, which later falls back to the locale country.
     */
    public void login(Activity activity, String user, IAccount.Callback<LoginToken, ErrorCode> callback) {
        this.login(activity, user, null, true, callback);
    }

    /**
     * countryCode is placed in the cipher slot of the five-argument login, where it is used as the
     * region.
     */
    public void login(Activity activity, String account, String countryCode, IAccount.Callback<LoginToken, ErrorCode> callback) {
        this.login(activity, account, countryCode, true, callback);
    }

    /**
     * The activity check here works as in bindAccount: C020004 is reported, if a callback exists,
     * only when the activity argument is null.
     */
    public void login(Activity activity, String user, String cipher, boolean isLogin, IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###login");
        WeakReference<Activity> activityWR = new WeakReference(activity);
        Activity act = activityWR.get();
        if (act == null) {
            if (callback != null) {
                callback.onError(ErrorCode.builder("C020004"));
            }
            PanLog.d("[login] activity ref is null");
        } else {
            // The cipher argument is forwarded to mAccount.login as the region. For example, null
            // or "" becomes Locale.getDefault().getCountry(), such as "US" on an en_US device.
            String region = cipher;
            if (TextUtils.isEmpty(cipher)) {
                region = Locale.getDefault().getCountry();
            }
            this.mAccount.login(act, user, region, isLogin, callback);
        }
    }

    public void login(Activity activity, String account, boolean isLogin, IAccount.Callback<LoginToken, ErrorCode> callback) {
        this.login(activity, account, null, isLogin, callback);
    }

    /**
     * Credential login that needs no Activity. It goes through AccountService.submitLogin with a
     * null country code and isLogin true, unlike the Activity overloads, which use
     * AccountApiV2.login.
     */
    public void login(String user, String cipher, IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###login");
        this.mAccountService.submitLogin(user, cipher, null, true, callback);
    }

    public void login(String user, String cipher, String countryCode, IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###login");
        this.mAccountService.submitLogin(user, cipher, countryCode, true, callback);
    }

    public void login(String user, String cipher, String countryCode, boolean isLogin, IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###login");
        this.mAccountService.submitLogin(user, cipher, countryCode, isLogin, callback);
    }

    /**
     * Both shorter overloads pass openLog as true. The first also passes isLogin as true.
     */
    public void loginIdV2(Context context, String type, String identity, String identifier, IAccount.Callback<LoginToken, ErrorCode> callback) {
        this.loginIdV2(context, type, identity, identifier, true, true, callback);
    }

    public void loginIdV2(Context context, String type, String identity, String identifier, boolean isLogin, IAccount.Callback<LoginToken, ErrorCode> callback) {
        this.loginIdV2(context, type, identity, identifier, isLogin, true, callback);
    }

    /**
     * Only the types "normezo" and "normezo_phone" are accepted. Anything else, including null,
     * reports C030005 to the callback. That callback must be non-null here, because no null check
     * guards onError.
     */
    public void loginIdV2(Context context, String type, String identity, String identifier, boolean isLogin, boolean openLog, IAccount.Callback<LoginToken, ErrorCode> callback) {
        // identifier is used only as the region. When it is null or empty, the device locale's
        // country is used, as in login.
        String region = identifier;
        if (TextUtils.isEmpty(identifier)) {
            region = Locale.getDefault().getCountry();
        }

        String source;
        // source is "normezo_phone" only for the phone type. Every other accepted type gets "normezo".
        if (TextUtils.equals(type, "normezo_phone")) {
            source = "normezo_phone";
        } else {
            source = "normezo";
        }

        // Because of this check, the source chosen above always equals the type on every accepted
        // call: "normezo_phone" with "normezo_phone", and "normezo" with "normezo".
        if (TextUtils.equals(type, "normezo") || TextUtils.equals(type, "normezo_phone")) {
            // A static call, so it uses the context argument rather than mAccount or mContext. The
            // grant-type slot is always the literal "access_token".
            AccountApiV2.loginV2(context, type, "access_token", source, identity, region, isLogin, openLog, callback);
        } else {
            callback.onError(ErrorCode.builder("C030005"));
        }

    }

    /**
     * Unlike login, there is no null-activity check here, so a null activity reaches
     * mAccount.login directly. The region is the locale country.
     */
    public void loginWithoutRef(Activity activity, String account, IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###login");
        this.mAccount.login(activity, account, Locale.getDefault().getCountry(), true, callback);
    }

    /**
     * countryCode is forwarded as given. An empty value does not fall back to the locale, unlike
     * in login.
     */
    public void loginWithoutRef(Activity activity, String account, String countryCode, IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###login");
        this.mAccount.login(activity, account, countryCode, true, callback);
    }

    /**
     * The cipher argument is passed straight through as the region, with neither an activity check
     * nor a locale fallback.
     */
    public void loginWithoutRef(Activity activity, String account, String cipher, boolean isLogin, IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###loginWithoutRef");
        this.mAccount.login(activity, account, cipher, isLogin, callback);
    }

    /**
     * Both single-callback overloads delegate with logoutSina set to true. The flag is then passed
     * unchanged to mAccount.logout.
     */
    public void logout(FragmentActivity activity, IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###logout");
        this.logout(activity, callback, true);
    }

    public void logout(FragmentActivity activity, IAccount.Callback<String, ErrorCode> callback, boolean logoutSina) {
        PanLog.d("###logout " + logoutSina);
        this.mAccount.logout(activity, callback, logoutSina);
    }

    public void logout(IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###logout");
        this.logout(callback, true);
    }

    public void logout(IAccount.Callback<String, ErrorCode> callback, boolean logoutSina) {
        PanLog.d("###logout " + logoutSina);
        this.mAccount.logout(callback, logoutSina);
    }

    public void offlineLogout() {
        PanLog.d("###offlineLogout");
        this.mAccount.offlineLogout();
    }

    public void offlineLogout(FragmentActivity activity) {
        PanLog.d("###offlineLogout");
        this.mAccount.offlineLogout(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PanLog.d("###onActivityResult");
        this.mAccount.onActivityResult(requestCode, resultCode, data);
    }

    public LoginInfo refreshToken(String uid, String phoneNumber, String verificationCode, String countryCode) {
        return this.mAccountService.refreshToken(uid, phoneNumber, verificationCode, countryCode);
    }

    /**
     * Requests the token with the refresh flag set to true. The callback receives the result in
     * whatever way mAccount delivers it.
     */
    public void refreshToken(IAccount.Callback<Token, ErrorCode> callback) {
        PanLog.d("###refreshToken");
        this.mAccount.getToken(true, callback);
    }

    /**
     * Same path as loginIdV2, with isLogin true and openLog false. That openLog value is the only
     * difference from the five-argument loginIdV2.
     */
    public void registerIdV2(Context context, String type, String identity, String identifier, IAccount.Callback<LoginToken, ErrorCode> callback) {
        this.loginIdV2(context, type, identity, identifier, true, false, callback);
    }

    public void registration(Activity activity, String user, IAccount.Callback<LoginToken, ErrorCode> callback) {
        this.registration(activity, user, null, callback);
    }

    /**
     * Performs the same null-activity check as login and reports C020004 in the same way.
     */
    public void registration(Activity activity, String user, String countryCode, IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###registration");
        WeakReference<Activity> activityWR = new WeakReference(activity);
        Activity act = activityWR.get();
        if (act == null) {
            if (callback != null) {
                callback.onError(ErrorCode.builder("C020004"));
            }
            PanLog.d("[registration] activity ref is null");
        } else {
            // Uses the locale country when countryCode is null or empty.
            String cc = countryCode;
            if (TextUtils.isEmpty(countryCode)) {
                cc = Locale.getDefault().getCountry();
            }
            // Registration goes through regLogin rather than login, with fixed flags true and
            // false.
            this.mAccount.regLogin(act, user, cc, true, false, callback);
        }
    }

    /**
     * No activity check here. The first overload fills in the locale country, and the second
     * forwards countryCode without any fallback.
     */
    public void registrationWithoutRef(Activity activity, String user, IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###registrationWithoutRef");
        this.mAccount.regLogin(activity, user, Locale.getDefault().getCountry(), true, false, callback);
    }

    public void registrationWithoutRef(Activity activity, String user, String countryCode, IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###registrationWithoutRef");
        this.mAccount.regLogin(activity, user, countryCode, true, false, callback);
    }

    /**
     * Registration without an Activity. It uses AccountService and passes null for the fourth and
     * sixth service slots.
     */
    public void registrations(String account, String cipher, String displayName, String captcha, String countryCode, IAccount.Callback<LoginInfo, ErrorCode> callback) {
        this.mAccountService.registrations(account, cipher, displayName, null, captcha, null, countryCode, callback);
    }

    public void relogin(IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###relogin");
        this.mAccount.relogin(callback);
    }

    /**
     * The shorter overloads pass null for whichever of countryCode and captcha they lack.
     */
    public void resendConfirmation(String user, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.resendConfirmation(user, null, null, callback);
    }

    public void resendConfirmation(String user, String countryCode, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.resendConfirmation(user, countryCode, null, callback);
    }

    public void resendConfirmation(String user, String countryCode, String captcha, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.resendConfirmation(user, countryCode, captcha, callback);
    }

    /**
     * The two- and three-argument overloads fill the missing countryCode or captcha with null and
     * use the three-value service method. Only the four-value overload reaches the service method
     * that takes smsContent.
     */
    public void resetPassword(String account, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.resetPassword(account, null, null, callback);
    }

    public void resetPassword(String account, String countryCode, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.resetPassword(account, countryCode, null, callback);
    }

    public void resetPassword(String account, String countryCode, String captcha, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.resetPassword(account, countryCode, captcha, callback);
    }

    public void resetPassword(String user, String countryCode, String smsContent, String captcha, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccountService.resetPassword(user, countryCode, smsContent, captcha, callback);
    }

    /**
     * PanLog.init runs before the flags are set. VolleyLog.DEBUG follows the same switch, so the
     * network library's debug output is turned on or off together with file logging.
     */
    public void setLogFileEnable(boolean enable) {
        PanLog.d("###setLogFileEnable " + enable);
        PanLog.init(this.mContext);
        PanLog.ENABLE_LOG_FILE = enable;
        VolleyLog.DEBUG = enable;
    }

    public boolean setLoginInfo(Context context, LoginInfo info) {
        return Keeper.setLoginInfo(context, info);
    }

    /**
     * Configs.isDebugMode is static, so the change applies to every instance. debugInfo reports it
     * under EnvMode.
     */
    public void setTestMode(boolean flag) {
        Configs.isDebugMode = flag;
        PanLog.d("setTestMode " + flag);
    }

    /**
     * Blocking forced refresh through mAccount.getToken(true). It throws a RuntimeException on the
     * main thread. A thread without a Looper gets null from myLooper(), which differs from the
     * main Looper, so the call is allowed there.
     */
    public Token syncRefreshToken() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            PanLog.d("###syncRefreshToken");
            return this.mAccount.getToken(true);
        } else {
            throw new RuntimeException("Please don't call in the UI thread");
        }
    }

    /**
     * Has the same main-thread rule as the blocking overload, but refreshes through
     * getInnerToken(true, callback) rather than getToken. The exception is thrown before the
     * callback can be used.
     */
    public void syncRefreshToken(IAccount.Callback<Token, ErrorCode> callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            PanLog.d("###syncRefreshToken --> callback");
            this.mAccount.getInnerToken(true, callback);
        } else {
            throw new RuntimeException("Please don't call in the UI thread");
        }
    }

    public void unbindAccount(String token, String unbindType, IAccount.Callback<String, ErrorCode> callback) {
        this.mAccount.unbindAccount(token, unbindType, callback);
    }

    public void verfyCode(String account, String code, String type, IAccount.Callback<SmsCode, ErrorCode> callback) {
        this.mAccountService.verfyCode(account, code, type, callback);
    }

    public void verifyAccessToken(String loginToken, IAccount.Callback<TokenInfo, ErrorCode> callback) {
        PanLog.d("###verifyAccessToken");
        this.mAccount.verifyAccessToken(loginToken, callback);
    }
}
