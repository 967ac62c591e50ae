// Stand-in for the CK channel SDK's SDKParams, which cannot be had here.
package com.ck.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
    private Map<String, String> mValues = new HashMap<String, String>();

    void put(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        return mValues.containsKey(key) ? mValues.get(key) : "";
    }
}
