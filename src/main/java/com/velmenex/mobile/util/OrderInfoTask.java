/*
 * doRequest keeps the listener and posts the parameters through RequestTask; on the main thread,
 * onReply turns each top-level key of the reply into a string entry of an OrderInfo and hands it
 * on.
 */
package com.velmenex.mobile.util;

import android.content.Context;

import com.velmenex.mobile.GameCenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the order server for an order. Its reply is a JSON object of strings.
 */
public class OrderInfoTask extends RequestTask {
    private OrderInfoListener mListener;

    public static OrderInfoTask newInstance() {
        return new OrderInfoTask();
    }

    public void doRequest(Context context, String url, Map<String, String> params, GameCenter.Payment payment, OrderInfoListener listener) {
        mListener = listener;
        request(context, url, params);
    }

    @Override
    protected void onReply(String body) {
        OrderInfo orderInfo = null;
        if (body != null) {
            try {
                JSONObject reply = new JSONObject(body);
                Map<String, String> params = new HashMap<String, String>();
                for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // getString gives the text of non-string values, so {"price":6} becomes
                    // price="6".
                    params.put(key, reply.getString(key));
                }
                orderInfo = new OrderInfo(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mListener.onGotOrderInfo(orderInfo);
    }
}
