/*
 * Stand-in for ShareSDK's platform registry. No platform app (QQ, Weibo, ...) is installed here,
 * so every platform it gives reports its client as not valid.
 */
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name, false);
    }
}
