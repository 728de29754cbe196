/*
 * Maps rows of tab_route_point, the points placed along a road of a project, to objects and back
 * through the shared basicSqliteHelper. values() gives the column values in COLUMNS order for
 * positional binding, and insert and update build their statements from COLUMNS. quearyBySQL
 * builds one model per cursor row by column name. A point belongs to a road through road_id and to
 * a project through project_id, so points can be read or deleted by either key as well as by their
 * own id.
 */
package com.mirezo.freemeso.db;

import android.database.Cursor;

import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;

/**
 * A point marked on a road line of a project (tab_route_point).
 */
public class ProjectRoadPointModel extends BaseModel {
    private static String tableName = "tab_route_point";
    /**
     * Twelve columns. values() and the placeholder count in insert follow this order and length.
     */
    private static final String COLUMNS = "id,road_id,lon,lat,alt,type,label,desc,status,create_time,project_id,is_obstructive";

    /**
     * A new point's key is a random UUID plus the current milliseconds; rows read back replace it.
     */
    private String id = UUID.randomUUID().toString() + System.currentTimeMillis();
    private String road_id;
    private float lon;
    private float lat;
    private float alt;
    private int type;
    private String label;
    private String desc;
    private int status;
    /**
     * Seconds since the epoch, cast to int.
     */
    private int create_time = (int) (System.currentTimeMillis() / 1000);
    private String project_id;
    private int is_obstructive;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoad_id() {
        return road_id;
    }

    public void setRoad_id(String road_id) {
        this.road_id = road_id;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getAlt() {
        return alt;
    }

    public void setAlt(float alt) {
        this.alt = alt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public int getIs_obstructive() {
        return is_obstructive;
    }

    public void setIs_obstructive(int is_obstructive) {
        this.is_obstructive = is_obstructive;
    }

    private static Object[] values(ProjectRoadPointModel m) {
        // Twelve values in COLUMNS order, bound by position.
        return new Object[]{m.getId(), m.getRoad_id(), m.getLon(), m.getLat(), m.getAlt(), m.getType(), m.getLabel(),
                m.getDesc(), m.getStatus(), m.getCreate_time(), m.getProject_id(), m.getIs_obstructive()};
    }

    public static void insert(ProjectRoadPointModel model) {
        basicSqliteHelper.execSQL("insert into " + tableName + " (" + COLUMNS + ") values(?,?,?,?,?,?,?,?,?,?,?,?)", values(model));
    }

    public static void update(ProjectRoadPointModel model) {
        // Twelve SET placeholders plus one for WHERE id make 13 arguments. copyOf adds the empty
        // 13th slot and the next line puts the id in it. The replace turns "id,road_id,..." into
        // "id=?,road_id=?,...", and the final "=?" finishes is_obstructive.
        Object[] args = Arrays.copyOf(values(model), 13);
        args[12] = model.getId();
        basicSqliteHelper.execSQL("UPDATE " + tableName + " SET " + COLUMNS.replace(",", "=?,") + "=? WHERE id=?", args);
    }

    public static void updateID(String old, String newID) {
        // Matches on project_id, so every road point of the project moves at once.
        basicSqliteHelper.execSQL("UPDATE " + tableName + " SET project_id=? WHERE project_id=?", new Object[]{newID, old});
    }

    public static void deleteByID(String id) {
        basicSqliteHelper.execSQL("delete from " + tableName + " where id=?", new Object[]{id});
    }

    public static void deleteByRoadID(String roadId) {
        // Removes all points of one road in a single statement; with no matching row nothing
        // changes.
        basicSqliteHelper.execSQL("delete from " + tableName + " where road_id=?", new Object[]{roadId});
    }

    public static Vector<ProjectRoadPointModel> quearyAllByID(String id) {
        return quearyBySQL("select * from " + tableName + " where id=?", id);
    }

    public static Vector<ProjectRoadPointModel> quearyAllByProjectID(String projectID) {
        return quearyBySQL("select * from " + tableName + " where project_id=?", projectID);
    }

    public static Vector<ProjectRoadPointModel> quearyAllByRoadID(String roadId) {
        return quearyBySQL("select * from " + tableName + " where road_id=?", roadId);
    }

    public static Vector<ProjectRoadPointModel> quearyBySQL(String sql, String... args) {
        Vector<ProjectRoadPointModel> vector = new Vector<>();
        // The lock on the helper spans the query and the whole cursor walk until close.
        synchronized (basicSqliteHelper) {
            Cursor cursor = basicSqliteHelper.query(sql, args);
            while (cursor.moveToNext()) {
                ProjectRoadPointModel model = new ProjectRoadPointModel();
                model.setId(cursor.getString(cursor.getColumnIndex("id")));
                model.setRoad_id(cursor.getString(cursor.getColumnIndex("road_id")));
                model.setLon(cursor.getFloat(cursor.getColumnIndex("lon")));
                model.setLat(cursor.getFloat(cursor.getColumnIndex("lat")));
                model.setAlt(cursor.getFloat(cursor.getColumnIndex("alt")));
                model.setType(cursor.getInt(cursor.getColumnIndex("type")));
                model.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                model.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                model.setCreate_time(cursor.getInt(cursor.getColumnIndex("create_time")));
                model.setProject_id(cursor.getString(cursor.getColumnIndex("project_id")));
                model.setIs_obstructive(cursor.getInt(cursor.getColumnIndex("is_obstructive")));
                vector.add(model);
            }
            cursor.close();
        }
        // Empty, never null, when nothing matches.
        return vector;
    }
}
