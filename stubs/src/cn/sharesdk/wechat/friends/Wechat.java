/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service; not served): Wechat, known by its platform name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
