/*
 * Reads the active network from ConnectivityManager and maps it to a code: -1 when there is none
 * or it is not connected, 1 for wifi, 2 for any other connected type.
 */
package com.alletix.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network: none, wifi or mobile data.
 */
public class NetWorkState {
    /** -1 no network, 1 wifi, 2 mobile data; kept by judgeNetState. */
    public static int NET_STATE = -1;

    public static void judgeNetState(Context context) {
        // NET_STATE keeps the result of the latest call only, and it goes stale until
        // judgeNetState runs again.
        NET_STATE = GetNetype(context);
    }

    /** -1 no network, 1 wifi, 2 mobile data. */
    public static int GetNetype(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Every connected type other than wifi, ethernet included, maps to 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts the same as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
