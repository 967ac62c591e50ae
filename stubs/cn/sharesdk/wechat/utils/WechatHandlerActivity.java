// Stand-in for ShareSDK's WechatHandlerActivity, which cannot be had here. WeChat is not reached:
// a request comes in this stand-in's own intent extras, EXTRA_REQUEST ("show" or "get") and
// EXTRA_EXT_INFO (an app-extend message's extInfo), and goes to onShowMessageFromWXReq or
// onGetMessageFromWXReq.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "wx_request";
    public static final String EXTRA_EXT_INFO = "wx_ext_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage msg = new WXMediaMessage();
        if (getIntent().hasExtra(EXTRA_EXT_INFO)) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = getIntent().getStringExtra(EXTRA_EXT_INFO);
            msg.mediaObject = obj;
        }
        String request = getIntent().getStringExtra(EXTRA_REQUEST);
        if ("show".equals(request)) {
            onShowMessageFromWXReq(msg);
        } else if ("get".equals(request)) {
            onGetMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
