/*
 * Holds a server-side project as parsed from the list response. Its fields differ in form from
 * ProjectModel: the times are ISO-8601 text, not epoch seconds, and miles is a double, not a
 * float. Moving a project between the two classes therefore needs a conversion.
 */
package com.mirezo.freemeso.bean;

/**
 * A project as the server lists it. The date-times are ISO-8601 with an offset or zone.
 */
public class WebProjectBean {
    private String id;
    private String projectName;
    private String projectManager;
    /**
     * Offset or zone text; converting it to ProjectModel's epoch seconds needs an ISO-8601 parser
     * that keeps the offset.
     */
    private String startDateTime;
    private String endDateTime;
    /**
     * A double here, while ProjectModel keeps miles as a float.
     */
    private double miles;
    /**
     * Colour as text, with width as a whole number, as the server sends them.
     */
    private String lineColor;
    private int lineWidth;
    private String createUserId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectManager() {
        return projectManager;
    }

    public void setProjectManager(String projectManager) {
        this.projectManager = projectManager;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public double getMiles() {
        return miles;
    }

    public void setMiles(double miles) {
        this.miles = miles;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }
}
