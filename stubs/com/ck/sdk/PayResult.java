// Stand-in for the CK channel SDK's PayResult, which cannot be had here.
package com.ck.sdk;

public class PayResult {
    private String mProductName;

    public PayResult(String productName) {
        mProductName = productName;
    }

    public String getProductName() {
        return mProductName;
    }
}
