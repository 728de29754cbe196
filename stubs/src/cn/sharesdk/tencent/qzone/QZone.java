/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service; not served): QZone, known by its platform name.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}
