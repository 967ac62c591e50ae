/*
 * ConfigInfoTask calls it on the main thread unless the task was cancelled first.
 */
package com.velmenex.mobile.util;

public interface ConfigInfoListener {
    /**
     * Gets the reply's body, or null when the request failed.
     */
    void onGotConfigInfo(String data);
}
