// Stand-in for the CK channel SDK's CKPay, which cannot be had here. Billing is not rebuilt: every
// payment answers unpaid, as result code 11 to the SDK's listener.
package com.ck.sdk.plugin;

import android.util.Log;

import com.ck.sdk.CKSDK;
import com.ck.sdk.PayParams;

public class CKPay {
    private static final CKPay sInstance = new CKPay();

    public static CKPay getInstance() {
        return sInstance;
    }

    public void pay(PayParams params) {
        Log.i("CKPay", "pay: " + params);
        CKSDK.getInstance().onResult(11, "unpaid");
    }
}
