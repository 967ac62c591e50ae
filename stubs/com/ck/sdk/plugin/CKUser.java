// Stand-in for the CK channel SDK's CKUser, which cannot be had here. Its calls are written to the
// log and reach nothing else; there is no CK server to send user data to.
package com.ck.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.interfaces.SendUserDataCallBack;

public class CKUser {
    private static final String TAG = "CKUser";
    private static final CKUser sInstance = new CKUser();

    public static CKUser getInstance() {
        return sInstance;
    }

    public void sendUserDataToCkServer(Activity activity, String roleId, String roleName, SendUserDataCallBack callBack) {
        Log.i(TAG, "sendUserDataToCkServer: " + roleId + " " + roleName);
        callBack.sendUserDataFail("no CK server");
    }

    public void submitExtraData(UserExtraData data) {
        Log.i(TAG, "submitExtraData: " + data);
    }

    public void toLevel(int levelType, String level) {
        Log.i(TAG, "toLevel: " + levelType + " " + level);
    }

    public void exitLevel(int levelType, String level, boolean finished) {
        Log.i(TAG, "exitLevel: " + levelType + " " + level + " " + finished);
    }

    public void toStore() {
        Log.i(TAG, "toStore");
    }

    public void exitStore() {
        Log.i(TAG, "exitStore");
    }
}
