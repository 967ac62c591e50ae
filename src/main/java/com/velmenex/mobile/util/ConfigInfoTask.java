/*
 * doRequest keeps the listener and starts the post through RequestTask; onReply passes the body,
 * or null on failure, unchanged to that listener on the main thread.
 */
package com.velmenex.mobile.util;

import android.content.Context;

import java.util.Map;

/**
 * Asks the product server for its configuration.
 */
public class ConfigInfoTask extends RequestTask {
    private ConfigInfoListener mListener;

    public static ConfigInfoTask newInstance() {
        return new ConfigInfoTask();
    }

    public void doRequest(Context context, String url, Map<String, String> params, ConfigInfoListener listener) {
        // Must not be null; onReply calls it without a check.
        mListener = listener;
        request(context, url, params);
    }

    @Override
    protected void onReply(String body) {
        mListener.onGotConfigInfo(body);
    }
}
