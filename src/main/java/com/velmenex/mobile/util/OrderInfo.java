/*
 * Holds the map it is given without copying, and getParams returns that same map, so changes show
 * through both.
 */
package com.velmenex.mobile.util;

import java.util.Map;

/**
 * The order server's reply, such as its paycode, desc and price.
 */
public class OrderInfo {
    private Map<String, String> mParams;

    public OrderInfo(Map<String, String> params) {
        mParams = params;
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}
