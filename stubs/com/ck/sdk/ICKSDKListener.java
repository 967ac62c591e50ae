// Stand-in for the CK channel SDK's listener interface, which cannot be had here.
package com.ck.sdk;

public interface ICKSDKListener {
    void onInitResult(InitResult result);

    void onLoginResult(LoginResult result);

    void onLogout();

    void onSwitchAccount(LoginResult result);

    void onSwitchAccount();

    void onAuthResult(boolean success, int errorCode, String errorMsg, String token);

    void onPayResult(PayResult result);

    void onResult(int code, String msg);
}
