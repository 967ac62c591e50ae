// Stand-in for ShareSDK's ShareSDK, which cannot be had here. It keeps the custom platforms it is
// given and writes its calls to the log; shares go to Android through OnekeyShare.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ShareSDK {
    private static final String TAG = "ShareSDK";
    private static Set<Class<? extends CustomPlatform>> sPlatforms = new HashSet<Class<? extends CustomPlatform>>();

    public static void initSDK(Context context) {
        Log.i(TAG, "initSDK");
    }

    public static void registerPlatform(Class<? extends CustomPlatform> platform) {
        sPlatforms.add(platform);
        Log.i(TAG, "registerPlatform: " + platform.getName());
    }

    public static void unregisterPlatform(Class<? extends CustomPlatform> platform) {
        sPlatforms.remove(platform);
        Log.i(TAG, "unregisterPlatform: " + platform.getName());
    }

    public static void stopSDK(Context context) {
        Log.i(TAG, "stopSDK");
    }
}
