/*
 * Loads the profile from Box on the first get and keeps it in a static field. Later calls to get
 * return that same object until reset clears it, which makes the next get read Box again.
 */
package com.normezo.watch.companion.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.normezo.watch.util.Box;

/**
 * The user's profile info, kept as JSON under Box "UserInfo" and cached until reset().
 */
public class UserInfoManager {

    public static UserInfo sUserInfo;

    public static UserInfo get() {
        if (sUserInfo == null) {
            String saved = Box.getUserInfo();
            // With nothing saved, an empty UserInfo is cached, so an empty store yields an object
            // whose country is null.
            sUserInfo = TextUtils.isEmpty(saved) ? new UserInfo() : new Gson().fromJson(saved, UserInfo.class);
        }
        return sUserInfo;
    }

    public static boolean hasEmptyInfo(UserInfo info) {
        // The country decides completeness: null info and an empty or null country both count as
        // empty.
        return info == null || TextUtils.isEmpty(info.getCountry());
    }

    public static void reset() {
        sUserInfo = null;
    }

    public static class UserInfo {

        @SerializedName("country")
        public String country;

        public String getCountry() {
            return country;
        }
    }
}
