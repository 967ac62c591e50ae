/*
 * Static helpers that report the device's network state: a Wi-Fi IP as a fixed-width digit string,
 * the first non-loopback IPv4-form local address, two MAC address lookups, and whether a network
 * is active. getMacAddress() relies on getLocalInetAddress to pick the interface; the others stand
 * alone.
 */
package com.velmenex.mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class NetworkInfoHelper
{
    public static String getIpAddress(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context
                .WIFI_SERVICE);
        if (wifiManager == null) {
            // Returns a fixed fallback string when Wi-Fi details can't be read.
            return "010203040506";
        }

        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        if (wifiinfo == null) {
            return "010203040506";
        }

        int ip = wifiinfo.getIpAddress();
        // The int holds the first octet in its low byte, so each octet is shifted down in turn and
        // zero-padded to three digits; octets 192, 168, 1, 5 become "192168001005".
        return String.format(Locale.US, "%03d%03d%03d%03d", (ip & 0xFF),
                (ip >> 8 & 0xFF), (ip >> 16 & 0xFF), (ip >> 24 & 0xFF));
    }

    /**
     * Returns the first address, across interfaces in enumeration order, that is not loopback and
     * has no ':' (so IPv6 forms are skipped), or null if none is found or listing the interfaces
     * fails.
     */
    public static InetAddress getLocalInetAddress()
    {
        InetAddress ip = null;
        try {
            // 列举
            Enumeration<NetworkInterface> en_netInterface =
                    NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();
                // 得到每一个网络接口绑定的所有ip
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                // ip is cleared for each rejected address so the outer check sees null unless the
                // inner loop broke on a match.
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // 找到非回送地址地址
                    if (!ip.isLoopbackAddress() && ip.getHostAddress()
                            .indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                // 找到了
                if (ip != null) {
                    break;
                }
            }
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }

        return ip;
    }

    public static String getMacAddress()
    {
        String mac = "";
        try {
            InetAddress ip = getLocalInetAddress();
            if (ip == null)
                return mac;

            NetworkInterface ni = NetworkInterface.getByInetAddress(ip);
            if (ni == null)
                return mac;

            // Each byte is masked to 0..255, turned to hex and padded to two digits, so bytes 0x0A
            // and 0xFF give "0A:FF"; any exception, such as one from a null hardware address,
            // leaves mac empty.
            byte[] macAddress = ni.getHardwareAddress();

            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < macAddress.length; i++) {
                if (i != 0) buf.append(':');
                String str = Integer.toHexString(macAddress[i] & 0xFF);
                // 0 + str is string concatenation, so "a" becomes "0a".
                buf.append(str.length() == 1 ? 0 + str : str);
            }
            mac = buf.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mac;
    }

    public static String getMacAddress(Context context) {
        String macAddress = null;
        try {
            WifiManager wifiMng =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMng.getConnectionInfo();
            // A missing Wi-Fi service or connection info throws here and is caught, so callers get
            // an empty string, never null.
            macAddress = wifiInfo.getMacAddress();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return macAddress != null ? macAddress : "";
    }

    public static boolean isOnline(Context context)
    {
        ConnectivityManager connMgr =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Connecting counts as online; no active network, or any exception other than
            // SecurityException, counts as offline, and that includes a null connectivity service.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (SecurityException e) {
            // Network state can't be queried; assume online.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
