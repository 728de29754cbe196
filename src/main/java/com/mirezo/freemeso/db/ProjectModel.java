/*
 * Maps survey projects to rows of tab_project and back. insert and update bind the fields through
 * values, whose order must match COLUMNS. Reads go through quearyBySQL, which builds one model per
 * row by column name. The other static methods change single columns: the id once the server
 * assigns one, the trace length and distance, or the owner uid of many rows at once. Reads hold
 * the shared helper's lock while the cursor is open.
 */
package com.mirezo.freemeso.db;

import android.database.Cursor;

import com.alibaba.fastjson.annotation.JSONField;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mirezo.freemeso.util.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A survey project (tab_project). status: 0 in progress, 1 finished and not uploaded, 2 uploaded,
 * 3 taken from the server. created: 0 unknown to the server, 1 created there, 2 a server project
 * whose content is not downloaded yet. Times are epoch seconds, miles are metres.
 */
public class ProjectModel extends BaseModel {
    private static String tableName = "tab_project";
    /**
     * The single source of column order: values, insert's placeholders and update's SET list all
     * follow it, so adding a column means changing all three and quearyBySQL.
     */
    private static final String COLUMNS = "id,name,create_time,end_time,uid,manager,status,line_width,line_color,point_color,miles,time_length,created,kmz_url,word_url,template_url";

    private String id;
    private String name;
    /**
     * Defaults to now in epoch seconds; quearyBySQL overwrites it with the stored value.
     */
    private int create_time = (int) (System.currentTimeMillis() / 1000);
    private int end_time;
    private String uid;
    private String manager;
    private int status;
    private int line_width;
    private String line_color;
    private String point_color;
    private float miles;
    private int time_length;
    private int created;
    private String kmz_url;
    private String word_url;
    private String template_url;
    /**
     * Whether the map shows the project, and the markers it drew; neither is stored.
     */
    private transient boolean show;
    /**
     * transient drops both fields from Java serialization, so a model passed in an intent arrives
     * with show false and markers null.
     */
    private transient List<Marker> markers;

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

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLine_width() {
        return line_width;
    }

    public void setLine_width(int line_width) {
        this.line_width = line_width;
    }

    public String getLine_color() {
        return line_color;
    }

    public void setLine_color(String line_color) {
        this.line_color = line_color;
    }

    public String getPoint_color() {
        return point_color;
    }

    public void setPoint_color(String point_color) {
        this.point_color = point_color;
    }

    public float getMiles() {
        return miles;
    }

    public void setMiles(float miles) {
        this.miles = miles;
    }

    public int getTime_length() {
        return time_length;
    }

    public void setTime_length(int time_length) {
        this.time_length = time_length;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public String getKmz_url() {
        return kmz_url;
    }

    public void setKmz_url(String kmz_url) {
        this.kmz_url = kmz_url;
    }

    public String getWord_url() {
        return word_url;
    }

    public void setWord_url(String word_url) {
        this.word_url = word_url;
    }

    public String getTemplate_url() {
        return template_url;
    }

    public void setTemplate_url(String template_url) {
        this.template_url = template_url;
    }

    /**
     * Excluded from JSON in both directions, so uploads never carry map state and downloads never
     * set it.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isShow() {
        return show;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setShow(boolean show) {
        this.show = show;
    }

    @JSONField(serialize = false, deserialize = false)
    public List<Marker> getMarkers() {
        return markers;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setMarkers(List<Marker> markers) {
        this.markers = markers;
    }

    /**
     * Sixteen values in COLUMNS order; insert binds them as they are, and update appends the id
     * for its WHERE clause.
     */
    private static Object[] values(ProjectModel m) {
        return new Object[]{m.getId(), m.getName(), m.getCreate_time(), m.getEnd_time(), m.getUid(), m.getManager(), m.getStatus(), m.getLine_width(), m.getLine_color(), m.getPoint_color(), m.getMiles(), m.getTime_length(), m.getCreated(), m.getKmz_url(), m.getWord_url(), m.getTemplate_url()};
    }

    public static void insert(ProjectModel model) {
        basicSqliteHelper.execSQL("insert into " + tableName + " (" + COLUMNS + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values(model));
    }

    public static void update(ProjectModel model) {
        // copyOf grows the array to 17 with an empty last slot, which the next line fills with the
        // id.
        Object[] args = Arrays.copyOf(values(model), 17);
        args[16] = model.getId();
        // replace turns id,name,... into id=?,name=?,... and the appended =? completes the last
        // column, giving SET id=?,...,template_url=? WHERE id=?. The id is bound for both the SET
        // and the WHERE, so update never changes a project's id.
        basicSqliteHelper.execSQL("UPDATE " + tableName + " SET " + COLUMNS.replace(",", "=?,") + "=? WHERE id=?", args);
    }

    public static void updateID(String old, String newID) {
        // Changes a project's id, which update cannot do. Other tables keep the old id until their
        // own updates run, such as ProjectPointFileModel.updateID for media files.
        basicSqliteHelper.execSQL("UPDATE " + tableName + " SET id=? WHERE id=?", new Object[]{newID, old});
    }

    public static void updateTimeLenByID(String id, int timeLength, float miles) {
        // Only the two trace totals change; the rest of the row stays as it is.
        basicSqliteHelper.execSQL("UPDATE " + tableName + " SET time_length=?, miles=? WHERE id=?", new Object[]{timeLength, miles, id});
    }

    public static void updateUIDByUID(String oldUID, String newUID) {
        // If StringUtil.isEmpty reports either uid as empty, the call ends before any row changes;
        // otherwise every project owned by oldUID moves to newUID.
        if (StringUtil.isEmpty(oldUID) || StringUtil.isEmpty(newUID)) {
            return;
        }
        basicSqliteHelper.execSQL("UPDATE " + tableName + " SET uid=? WHERE uid=?", new Object[]{newUID, oldUID});
    }

    public static void deleteByID(String id) {
        // Deletes only from tab_project.
        basicSqliteHelper.execSQL("delete from " + tableName + " where id=?", new Object[]{id});
    }

    public static Vector<ProjectModel> selectByID(String id) {
        // An unknown id gives an empty vector, never null.
        return quearyBySQL("select * from " + tableName + " where id=?", id);
    }

    public static Vector<ProjectModel> selectByStatus(int status) {
        // The helper's query takes only string arguments, so status is passed as text.
        return quearyBySQL("select * from " + tableName + " where status=?", status + "");
    }

    public static Vector<ProjectModel> quearyAllByNoStatus(int status) {
        // Every project whose status differs from the argument, newest first; for example, 3 lists
        // only projects not taken from the server.
        return quearyBySQL("select * from " + tableName + " where status!=? order by create_time desc", status + "");
    }

    public static Vector<ProjectModel> quearyAllByName(String name) {
        // The name is wrapped in % for a substring match; any % or _ inside name also acts as a
        // wildcard.
        return quearyBySQL("select * from " + tableName + " where name like ? order by create_time desc", "%" + name + "%");
    }

    public static Vector<ProjectModel> quearyAll() {
        return quearyBySQL("select * from " + tableName + " order by create_time desc");
    }

    /**
     * Each argument binds to the next ? in sql; the result is always a new vector, empty when
     * nothing matches.
     */
    public static Vector<ProjectModel> quearyBySQL(String sql, String... args) {
        Vector<ProjectModel> vector = new Vector<>();
        // Holds the shared helper's lock while the cursor is read, so reads by other models on the
        // same helper wait; the cursor is closed before the lock is released.
        synchronized (basicSqliteHelper) {
            Cursor cursor = basicSqliteHelper.query(sql, args);
            while (cursor.moveToNext()) {
                ProjectModel model = new ProjectModel();
                // Columns are looked up by name, so the order that select * returns does not
                // matter, but each named column must exist.
                model.setId(cursor.getString(cursor.getColumnIndex("id")));
                model.setName(cursor.getString(cursor.getColumnIndex("name")));
                model.setCreate_time(cursor.getInt(cursor.getColumnIndex("create_time")));
                model.setEnd_time(cursor.getInt(cursor.getColumnIndex("end_time")));
                model.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                model.setManager(cursor.getString(cursor.getColumnIndex("manager")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                model.setLine_width(cursor.getInt(cursor.getColumnIndex("line_width")));
                model.setLine_color(cursor.getString(cursor.getColumnIndex("line_color")));
                model.setPoint_color(cursor.getString(cursor.getColumnIndex("point_color")));
                model.setMiles(cursor.getFloat(cursor.getColumnIndex("miles")));
                model.setTime_length(cursor.getInt(cursor.getColumnIndex("time_length")));
                model.setCreated(cursor.getInt(cursor.getColumnIndex("created")));
                model.setKmz_url(cursor.getString(cursor.getColumnIndex("kmz_url")));
                model.setWord_url(cursor.getString(cursor.getColumnIndex("word_url")));
                model.setTemplate_url(cursor.getString(cursor.getColumnIndex("template_url")));
                vector.add(model);
            }
            cursor.close();
        }
        return vector;
    }
}
