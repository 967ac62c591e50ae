// Stand-in for the CK channel SDK's SendUserDataCallBack, which cannot be had here.
package com.ck.sdk.interfaces;

public interface SendUserDataCallBack {
    void sendUserDataSuccess();

    void sendUserDataFail(String message);
}
