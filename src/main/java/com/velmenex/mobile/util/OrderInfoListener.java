/*
 * OrderInfoTask calls it on the main thread unless the task was cancelled first.
 */
package com.velmenex.mobile.util;

public interface OrderInfoListener {
    /**
     * Gets the order, or null when the request failed or its reply could not be read.
     */
    void onGotOrderInfo(OrderInfo orderInfo);
}
