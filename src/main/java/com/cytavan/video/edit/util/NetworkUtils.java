/*
 * Reads the connected Wi-Fi name through WifiManager for display. It falls back to the same text
 * whenever the service, the connection info or the name is missing.
 */
package com.cytavan.video.edit.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Network facts the cast tab shows.
 */
public class NetworkUtils {

    /** The Wi-Fi network's name, without the quotes Android puts around it; "未知" if none. */
    public static String getNetworkName(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.isEmpty() || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "未知";
        }
        // Removes every double quote, including any inside the name itself.
        return ssid.replace("\"", "");
    }
}
