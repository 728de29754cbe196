/*
 * Holds one news item as parsed from the server; every field is a string and stays null until set.
 * Both titles are kept, so the code that shows an item can choose between the Chinese and the
 * English one.
 */
package com.mirezo.freemeso.bean;

/**
 * A news item of the news lists: ids, picture, titles (Chinese and English), editor and time.
 */
public class NewsContentBean {
    private String id;
    /**
     * A second identifier, separate from id and kept as the server sends it.
     */
    private String newsInfoId;
    private String picPath;
    private String title;
    private String titleEn;
    private String modifiedName;
    /**
     * Kept as the server's text; not parsed here.
     */
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNewsInfoId() {
        return newsInfoId;
    }

    public void setNewsInfoId(String newsInfoId) {
        this.newsInfoId = newsInfoId;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getModifiedName() {
        return modifiedName;
    }

    public void setModifiedName(String modifiedName) {
        this.modifiedName = modifiedName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
