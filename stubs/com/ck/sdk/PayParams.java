// Stand-in for the CK channel SDK's PayParams, which cannot be had here.
package com.ck.sdk;

public class PayParams {
    private String mProductId;
    private String mProductName;
    private String mProductDesc;
    private int mPrice;
    private int mBuyNum;

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public void setProductDesc(String productDesc) {
        mProductDesc = productDesc;
    }

    /** The price in hundredths. */
    public void setPrice(int price) {
        mPrice = price;
    }

    public void setBuyNum(int buyNum) {
        mBuyNum = buyNum;
    }

    @Override
    public String toString() {
        return "productId=" + mProductId + " name=" + mProductName + " desc=" + mProductDesc
                + " price=" + mPrice + " buyNum=" + mBuyNum;
    }
}
