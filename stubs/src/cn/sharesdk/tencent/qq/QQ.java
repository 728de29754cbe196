/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service; not served): QQ, known by its platform name.
 */
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
