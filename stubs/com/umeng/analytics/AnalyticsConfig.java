// Stand-in for UMeng's AnalyticsConfig, which cannot be had here. It keeps the channel and writes
// it to the log.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
    private static String sChannel = "";

    public static void setChannel(String channel) {
        sChannel = channel;
        Log.i("UMGameAgent", "setChannel: " + sChannel);
    }
}
