/*
 * Stores the photos and voice notes of points, road points and road lines in
 * tab_project_point_files. Writes bind fields in COLUMNS order through values. Reads go through
 * quearyBySQL, which locks the shared helper and builds one model per row. Rows are found by owner
 * pid, by type and pid, or by project and upload status. They are moved or deleted by local path,
 * and updateID moves every file of one project to a new project id.
 */
package com.mirezo.freemeso.db;

import android.database.Cursor;

import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;

/**
 * A photo (type 0) or voice note (type 1) of a point, road point or road line, whose id is pid
 * (tab_project_point_files). status 0 waits for upload, 1 is uploaded; url and key are the
 * server's.
 */
public class ProjectPointFileModel extends BaseModel {
    private static String tableName = "tab_project_point_files";
    /**
     * As in ProjectModel, this order rules values, insert and updata alike.
     */
    private static final String COLUMNS = "id,pid,type,path,status,url,create_time,key,project_id,angle";

    /**
     * A random UUID followed by the current milliseconds, so a new model has an id before it is
     * stored.
     */
    private String id = UUID.randomUUID().toString() + System.currentTimeMillis();
    private String pid;
    private int type;
    private String path;
    private int status;
    private String url;
    /**
     * Defaults to now in epoch seconds; stored rows overwrite it on read.
     */
    private int create_time = (int) (System.currentTimeMillis() / 1000);
    private String key;
    private String project_id;
    private int angle;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    private static Object[] values(ProjectPointFileModel m) {
        // Ten values in COLUMNS order, matching the ten placeholders of insert.
        return new Object[]{m.getId(), m.getPid(), m.getType(), m.getPath(), m.getStatus(), m.getUrl(),
                m.getCreate_time(), m.getKey(), m.getProject_id(), m.getAngle()};
    }

    public static void insert(ProjectPointFileModel model) {
        basicSqliteHelper.execSQL("insert into " + tableName + " (" + COLUMNS + ") values(?,?,?,?,?,?,?,?,?,?)", values(model));
    }

    public static void updata(ProjectPointFileModel model) {
        // The ten values plus an empty slot; args[10] takes the id for WHERE id=?, so the id
        // column is rewritten with its own value.
        Object[] args = Arrays.copyOf(values(model), 11);
        args[10] = model.getId();
        basicSqliteHelper.execSQL("UPDATE " + tableName + " SET " + COLUMNS.replace(",", "=?,") + "=? WHERE id=?", args);
    }

    public static void updateID(String old, String newID) {
        // Rewrites project_id, not the file's own id: every file of project old moves to newID, in
        // step with ProjectModel.updateID.
        basicSqliteHelper.execSQL("UPDATE " + tableName + " SET project_id=? WHERE project_id=?", new Object[]{newID, old});
    }

    public static void updateByPath(String newPath, String oldPath) {
        // The new path comes first and the old one second; every row that has oldPath is changed,
        // whatever its owner.
        basicSqliteHelper.execSQL("UPDATE " + tableName + " SET path=? WHERE path=?", new Object[]{newPath, oldPath});
    }

    public static void deleteByPath(String path) {
        // Removes every row with this path; only rows are deleted here, not the file on disk.
        basicSqliteHelper.execSQL("delete from " + tableName + " where path=?", new Object[]{path});
    }

    public static Vector<ProjectPointFileModel> quearyAllByPId(String pid) {
        // Every file of one owner, of both types; quearyAllByTypeAndPId narrows this to photos or
        // to voice notes.
        return quearyBySQL("select * from " + tableName + " where pid=?", pid);
    }

    public static Vector<ProjectPointFileModel> quearyAllByTypeAndPId(int type, String pid) {
        return quearyBySQL("select * from " + tableName + " where type=? and pid=?", type + "", pid);
    }

    public static Vector<ProjectPointFileModel> quearyAllByProjectIdandStatus(String projectId, int status) {
        // For example, status 0 gives the project's files still waiting for upload.
        return quearyBySQL("select * from " + tableName + " where project_id=? and status=?", projectId, status + "");
    }

    public static Vector<ProjectPointFileModel> quearyBySQL(String sql, String... args) {
        Vector<ProjectPointFileModel> vector = new Vector<>();
        // The same lock as ProjectModel, since both use the helper from BaseModel.
        synchronized (basicSqliteHelper) {
            Cursor cursor = basicSqliteHelper.query(sql, args);
            while (cursor.moveToNext()) {
                ProjectPointFileModel model = new ProjectPointFileModel();
                // Replaces the random id from the field initializer with the stored one.
                model.setId(cursor.getString(cursor.getColumnIndex("id")));
                model.setPid(cursor.getString(cursor.getColumnIndex("pid")));
                model.setType(cursor.getInt(cursor.getColumnIndex("type")));
                model.setPath(cursor.getString(cursor.getColumnIndex("path")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                model.setCreate_time(cursor.getInt(cursor.getColumnIndex("create_time")));
                model.setKey(cursor.getString(cursor.getColumnIndex("key")));
                model.setProject_id(cursor.getString(cursor.getColumnIndex("project_id")));
                model.setAngle(cursor.getInt(cursor.getColumnIndex("angle")));
                vector.add(model);
            }
            cursor.close();
        }
        return vector;
    }
}
