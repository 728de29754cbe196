/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service; not served): SinaWeibo, known by its platform name.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
