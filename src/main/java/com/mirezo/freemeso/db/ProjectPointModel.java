/*
 * Maps one row of tab_project_point to an object and back, with static methods that write, change,
 * delete and read rows through the shared basicSqliteHelper from BaseModel. Writes turn a model
 * into an argument array in COLUMNS order, so insert and update bind their values by position.
 * Reads go through quearyBySQL, which builds a fresh model for each cursor row and looks columns
 * up by name. not_arrived is a boolean in memory and 1 or 0 in the table. A new model gets its own
 * id and creation time when it is constructed, and rows read back replace both.
 */
package com.mirezo.freemeso.db;

import android.database.Cursor;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * A surveyed point of a project (tab_project_point). The column not_arrived holds 1 when the
 * point was marked from a distance without being reached, and 0 (or NULL in rows older than the
 * column) when it was reached.
 */
public class ProjectPointModel extends BaseModel {
    private static String tableName = "tab_project_point";
    /**
     * The order here is the binding order: values() must list its getters in the same order, and
     * insert and update build their placeholders from this list.
     */
    private static final String COLUMNS = "id,client_id,lon,lat,alt,type,label,desc,status,not_arrived,create_time,project_id,is_obstructive";

    /**
     * Default key for a new point is a random UUID followed by the current milliseconds, so new
     * models differ without asking the database. quearyBySQL overwrites it with the stored id.
     */
    private String id = UUID.randomUUID().toString() + System.currentTimeMillis();
    private String client_id;
    private float lon;
    private float lat;
    private float alt;
    private int type;
    private String label;
    private String desc;
    private int status;
    private boolean not_arrived;
    /**
     * Creation time in whole seconds since the epoch, cast to int.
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

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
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

    public boolean isNot_arrived() {
        return not_arrived;
    }

    public void setNot_arrived(boolean not_arrived) {
        this.not_arrived = not_arrived;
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

    /**
     * Thirteen values, one per COLUMNS entry and in the same order; the boolean not_arrived
     * becomes 1 or 0 for its column.
     */
    private static Object[] values(ProjectPointModel m) {
        return new Object[]{m.getId(), m.getClient_id(), m.getLon(), m.getLat(), m.getAlt(), m.getType(), m.getLabel(),
                m.getDesc(), m.getStatus(), m.isNot_arrived() ? 1 : 0, m.getCreate_time(), m.getProject_id(), m.getIs_obstructive()};
    }

    public static void insert(ProjectPointModel model) {
        // Thirteen placeholders for the thirteen columns. Adding a column means changing COLUMNS,
        // values() and this count together.
        basicSqliteHelper.execSQL("insert into " + tableName + " (" + COLUMNS + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?)", values(model));
    }

    /**
     * Statements go to the helper as given, in one transaction.
     */
    public static void inserts(List<String> sqls) {
        basicSqliteHelper.execSQL(sqls);
    }

    public static void update(ProjectPointModel model) {
        // The SET list binds all 13 columns, id included, and the WHERE adds a 14th placeholder.
        // copyOf pads the array with one null slot, which the next line fills with the id. For
        // "id,client_id,...,is_obstructive" the replace gives
        // "id=?,client_id=?,...,is_obstructive", and the appended "=?" closes the last column.
        Object[] args = Arrays.copyOf(values(model), 14);
        args[13] = model.getId();
        basicSqliteHelper.execSQL("UPDATE " + tableName + " SET " + COLUMNS.replace(",", "=?,") + "=? WHERE id=?", args);
    }

    public static void updateID(String old, String newID) {
        // Moves every point of project old to project newID in one statement. Points are matched
        // by project_id, not by their own id.
        basicSqliteHelper.execSQL("UPDATE " + tableName + " SET project_id=? WHERE project_id=?", new Object[]{newID, old});
    }

    public static void deleteByID(String id) {
        basicSqliteHelper.execSQL("delete from " + tableName + " where id=?", new Object[]{id});
    }

    public static Vector<ProjectPointModel> quearyAllByID(String id) {
        return quearyBySQL("select * from " + tableName + " where id=?", id);
    }

    public static Vector<ProjectPointModel> quearyAllByProjectID(String projectID) {
        return quearyBySQL("select * from " + tableName + " where project_id=?", projectID);
    }

    public static Vector<ProjectPointModel> quearyBySQL(String sql, String... args) {
        Vector<ProjectPointModel> vector = new Vector<>();
        // The helper's monitor is held from the query until close, so other code that locks the
        // same helper waits until the cursor is done.
        synchronized (basicSqliteHelper) {
            Cursor cursor = basicSqliteHelper.query(sql, args);
            while (cursor.moveToNext()) {
                ProjectPointModel model = new ProjectPointModel();
                model.setId(cursor.getString(cursor.getColumnIndex("id")));
                model.setClient_id(cursor.getString(cursor.getColumnIndex("client_id")));
                model.setLon(cursor.getFloat(cursor.getColumnIndex("lon")));
                model.setLat(cursor.getFloat(cursor.getColumnIndex("lat")));
                model.setAlt(cursor.getFloat(cursor.getColumnIndex("alt")));
                model.setType(cursor.getInt(cursor.getColumnIndex("type")));
                model.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                model.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                // Only 1 counts as not arrived; 0 and any other value read as reached.
                model.setNot_arrived(cursor.getInt(cursor.getColumnIndex("not_arrived")) == 1);
                model.setCreate_time(cursor.getInt(cursor.getColumnIndex("create_time")));
                model.setProject_id(cursor.getString(cursor.getColumnIndex("project_id")));
                model.setIs_obstructive(cursor.getInt(cursor.getColumnIndex("is_obstructive")));
                vector.add(model);
            }
            cursor.close();
        }
        // Empty when no row matches; never null.
        return vector;
    }
}
