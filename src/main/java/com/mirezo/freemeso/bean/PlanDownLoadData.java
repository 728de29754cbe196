/*
 * Holds one downloadable plan as parsed from the server. ReceivePlanBean reuses these fields for a
 * plan made from an upload.
 */
package com.mirezo.freemeso.bean;

/**
 * A plan as the server lists it: its id, name, KML/KMZ file address and report address.
 */
public class PlanDownLoadData {
    private String id;
    private String name;
    /**
     * The address of the plan's KML/KMZ file; wordUrl holds the report address.
     */
    private String fileUrl;
    private String wordUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getWordUrl() {
        return wordUrl;
    }

    public void setWordUrl(String wordUrl) {
        this.wordUrl = wordUrl;
    }
}
