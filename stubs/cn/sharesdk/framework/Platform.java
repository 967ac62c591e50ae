// Stand-in for ShareSDK's Platform, which cannot be had here. No share platform is reached.
package cn.sharesdk.framework;

public abstract class Platform {
}
