// Stand-in for the CK channel SDK's ExitIAPListener, which cannot be had here.
package com.ck.sdk.interfaces;

public interface ExitIAPListener {
    void showExit();

    void onCancle();

    void onFinish();
}
