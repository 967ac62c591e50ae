// Stand-in for WeChat's WXAppExtendObject, which cannot be had here.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
