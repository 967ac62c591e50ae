// Stand-in for ShareSDK's CustomPlatform, which cannot be had here.
package cn.sharesdk.framework;

public abstract class CustomPlatform extends Platform {
}
