/*
 * Handles requests arriving from WeChat through ShareSDK's WechatHandlerActivity. A get-message
 * request launches this app through the package's launch intent. A show-message request that
 * carries an app-extend object shows its extInfo in a short toast, and any other payload is
 * ignored.
 */
package com.velmenex.mobile;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // Open the app.
        Intent appIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(appIntent);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
