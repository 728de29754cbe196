/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service; not served): WechatMoments, known by its platform name.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
