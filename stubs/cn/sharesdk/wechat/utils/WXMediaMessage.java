// Stand-in for WeChat's WXMediaMessage, as ShareSDK's WeChat handler hands it on; the WeChat SDK
// cannot be had here.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
