// Stand-in for the CK channel SDK's CKSDK, which cannot be had here. Its settings come from the
// app's manifest meta-data: CK_APPID, CK_CHANNELNO, CK_CHANNELNAME, CK_CHANNELID, CK_CARRIER,
// CK_EGAME and CK_GAMECFG (the game's own config as JSON). Sign-in is not rebuilt: there is no
// user. The lifecycle, activity results and intents are written to the log and reach nothing else.
package com.ck.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.ck.sdk.interfaces.ExitIAPListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CKSDK {
    private static final String TAG = "CKSDK";
    private static final CKSDK sInstance = new CKSDK();

    private ICKSDKListener mListener;
    private Bundle mSettings = new Bundle();
    private SDKParams mSDKParams;

    public static CKSDK getInstance() {
        return sInstance;
    }

    public void setSDKListener(ICKSDKListener listener) {
        mListener = listener;
    }

    public void init(Activity activity) {
        Bundle metaData = null;
        try {
            metaData = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "init: " + e);
        }
        mSettings = metaData == null ? new Bundle() : metaData;
        mSDKParams = new SDKParams();
        mSDKParams.put("CK_CHANNELID", setting("CK_CHANNELID"));
        Log.i(TAG, "init: channel " + getChannelNo());
        if (mListener != null) {
            mListener.onInitResult(new InitResult());
        }
    }

    private String setting(String key) {
        Object value = mSettings.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public String getCKAppID() {
        return setting("CK_APPID");
    }

    public String getChannelNo() {
        return setting("CK_CHANNELNO");
    }

    public String getCKChannelName() {
        return setting("CK_CHANNELNAME");
    }

    public SDKParams getSDKParams() {
        return mSDKParams;
    }

    public String getCarriersSubfix() {
        return setting("CK_CARRIER");
    }

    public boolean isEgamePlatform() {
        return Boolean.parseBoolean(setting("CK_EGAME"));
    }

    public JSONObject getGamePersonalCfg() {
        String config = setting("CK_GAMECFG");
        try {
            return config.isEmpty() ? null : new JSONObject(config);
        } catch (JSONException e) {
            Log.e(TAG, "CK_GAMECFG: " + e);
            return null;
        }
    }

    /** No one signs in here. */
    public String getSDKUserID() {
        return "";
    }

    /** The SDK's billing answers through here; CKPay answers unpaid. */
    public void onResult(int code, String msg) {
        if (mListener != null) {
            mListener.onResult(code, msg);
        }
    }

    public void onPayResult(PayResult result) {
        if (mListener != null) {
            mListener.onPayResult(result);
        }
    }

    /** There is no exit page of its own, so the game shows its own. */
    public void exitGame(ExitIAPListener listener) {
        Log.i(TAG, "exitGame");
        listener.showExit();
    }

    public void moreGame() {
        Log.i(TAG, "moreGame");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode + " " + data);
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent: " + intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged: " + newConfig.orientation);
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
