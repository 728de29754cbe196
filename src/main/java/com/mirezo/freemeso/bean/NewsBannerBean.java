/*
 * Holds one banner as parsed from the server; all fields are strings and stay null until set.
 */
package com.mirezo.freemeso.bean;

/**
 * A banner of the news home: its type ("3" opens linkAddress) and its picture.
 */
public class NewsBannerBean {
    /**
     * Kept as text, so the type test compares strings such as "3", not numbers.
     */
    private String bannerType;
    private String linkAddress;
    private String fileFullPath;

    public String getBannerType() {
        return bannerType;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public String getLinkAddress() {
        return linkAddress;
    }

    public void setLinkAddress(String linkAddress) {
        this.linkAddress = linkAddress;
    }

    public String getFileFullPath() {
        return fileFullPath;
    }

    public void setFileFullPath(String fileFullPath) {
        this.fileFullPath = fileFullPath;
    }
}
