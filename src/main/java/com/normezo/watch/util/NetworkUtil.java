/*
 * Reports connectivity from ConnectivityManager's active network, with isOffline as the plain
 * negation of isOnline.
 */
package com.normezo.watch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isOffline(Context context){
        return !isOnline(context);
    }

    public static boolean isOnline(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if( cm != null ) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Only a missing active network or the DISCONNECTED state counts as offline.
            // CONNECTING or SUSPENDED still return true, as does a missing ConnectivityManager.
            if (info == null || info.getState() == NetworkInfo.State.DISCONNECTED) {
                Log.d("Util-Network", "Is not Online!!");
                return false;
            }
        }
        return true;
    }
	
}
