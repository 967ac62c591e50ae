// Stand-in for UMeng's AnalyticsConfig, which cannot be had here. It keeps the app key and the
// channel and writes them to the log.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
    private static String sAppkey = "";
    private static String sChannel = "";

    public static void setAppkey(String appkey) {
        sAppkey = appkey;
        Log.i("UMGameAgent", "setAppkey: " + sAppkey);
    }

    public static void setChannel(String channel) {
        sChannel = channel;
        Log.i("UMGameAgent", "setChannel: " + sChannel);
    }
}
