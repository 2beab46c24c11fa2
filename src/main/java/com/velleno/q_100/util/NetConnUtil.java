/*
 * Reports the phone's connection kind through one ConnectivityManager, fetched from the
 * application context in the constructor and reused by both checks.
 */
package com.velleno.q_100.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接类型
 */
public class NetConnUtil {

    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;

    private ConnectivityManager manager;

    public NetConnUtil(Context context) {
        manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return 1 on Wi-Fi, 2 on mobile data, 0 without a connection
     */
    public int checkConn() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives NONE; any other type, such as
        // Ethernet, also falls through to NONE at the end.
        if (info == null || !info.isConnected()) return NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return WIFI;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return MOBILE;
        return NONE;
    }

    /**
     * @return whether mobile data is connected
     */
    public boolean checkMobileConn() {
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }
}
