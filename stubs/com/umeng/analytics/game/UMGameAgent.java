// Stand-in for UMeng's UMGameAgent, which cannot be had here. Each call is written with its values
// to the log under the tag UMGameAgent; nothing is sent.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    public static void init(Context context) {
        Log.i(TAG, "init: " + context.getPackageName());
    }

    public static void startLevel(String level) {
        Log.i(TAG, "startLevel: " + level);
    }

    public static void finishLevel(String level) {
        Log.i(TAG, "finishLevel: " + level);
    }

    public static void failLevel(String level) {
        Log.i(TAG, "failLevel: " + level);
    }

    public static void buy(String item, int number, double price) {
        Log.i(TAG, "buy: " + item + " " + number + " " + price);
    }

    public static void use(String item, int number, double price) {
        Log.i(TAG, "use: " + item + " " + number + " " + price);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        Log.i(TAG, "pay: " + money + " " + item + " " + number + " " + price + " " + source);
    }

    public static void pay(double money, double coin, int source) {
        Log.i(TAG, "pay: " + money + " " + coin + " " + source);
    }

    public static void bonus(String item, int number, double price, int trigger) {
        Log.i(TAG, "bonus: " + item + " " + number + " " + price + " " + trigger);
    }

    public static void onProfileSignIn(String id) {
        Log.i(TAG, "onProfileSignIn: " + id);
    }

    public static void onProfileSignOff() {
        Log.i(TAG, "onProfileSignOff");
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "onEvent: " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Log.i(TAG, "onEvent: " + event + " " + params);
    }

    /**
     * UMeng's agent uses onResume and onPause, paired for each activity, to time sessions; in this
     * stub both are only logged, the context is ignored and no session is kept.
     */
    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }
}
