package com.velleno.q_100.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态和当前 Wi-Fi
 */
public class NetworkUtils {

    /** A camera's own hotspot is named ZWAP_... */
    public static final String AP_PREFIX = "ZWAP_";

    public static boolean isNetConn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return the SSID of the current Wi-Fi without quotes, "" when there is none
     */
    public static String getSSIDByNetWorkId(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) return "";
        String ssid = info.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        if (WifiManager.UNKNOWN_SSID.equals(ssid) || "0x".equals(ssid)) return "";
        return ssid;
    }

    /**
     * @return whether the phone is joined to a camera's own hotspot
     */
    public static boolean isAPWifiName(Context context) {
        return getSSIDByNetWorkId(context).startsWith(AP_PREFIX);
    }
}
