/*
 * Bundles one project for transfer in both directions. projectData is the single project row, and
 * each list carries the rows of one related table. Media rows name their owner by pid, so they
 * pair with points, road points or road lines by id, not by list position. The plan links are bare
 * plan ids.
 */
package com.mirezo.freemeso.bean;

import com.mirezo.freemeso.db.ProjectModel;
import com.mirezo.freemeso.db.ProjectPointFileModel;
import com.mirezo.freemeso.db.ProjectPointModel;
import com.mirezo.freemeso.db.ProjectRoadLineModel;
import com.mirezo.freemeso.db.ProjectRoadPointModel;
import com.mirezo.freemeso.db.TraceModel;

import java.util.List;

/**
 * A whole project as it goes to the server and comes back from it: the project row, its points,
 * media files, trace, linked plan ids, road lines and road points.
 */
public class UploadProjectData {
    private ProjectModel projectData;
    private List<ProjectPointModel> projectPointData;
    /**
     * Each entry names its owner point, road point or road line through pid.
     */
    private List<ProjectPointFileModel> mediaFileData;
    private List<TraceModel> traceData;
    /**
     * Plan ids only, as strings, not whole plan objects.
     */
    private List<String> projectPlanData;
    private List<ProjectRoadLineModel> roadLineData;
    private List<ProjectRoadPointModel> roadPointData;

    public ProjectModel getProjectData() {
        return projectData;
    }

    public void setProjectData(ProjectModel projectData) {
        this.projectData = projectData;
    }

    public List<ProjectPointModel> getProjectPointData() {
        return projectPointData;
    }

    public void setProjectPointData(List<ProjectPointModel> projectPointData) {
        this.projectPointData = projectPointData;
    }

    public List<ProjectPointFileModel> getMediaFileData() {
        return mediaFileData;
    }

    public void setMediaFileData(List<ProjectPointFileModel> mediaFileData) {
        this.mediaFileData = mediaFileData;
    }

    public List<TraceModel> getTraceData() {
        return traceData;
    }

    public void setTraceData(List<TraceModel> traceData) {
        this.traceData = traceData;
    }

    public List<String> getProjectPlanData() {
        return projectPlanData;
    }

    public void setProjectPlanData(List<String> projectPlanData) {
        this.projectPlanData = projectPlanData;
    }

    public List<ProjectRoadLineModel> getRoadLineData() {
        return roadLineData;
    }

    public void setRoadLineData(List<ProjectRoadLineModel> roadLineData) {
        this.roadLineData = roadLineData;
    }

    public List<ProjectRoadPointModel> getRoadPointData() {
        return roadPointData;
    }

    public void setRoadPointData(List<ProjectRoadPointModel> roadPointData) {
        this.roadPointData = roadPointData;
    }
}
