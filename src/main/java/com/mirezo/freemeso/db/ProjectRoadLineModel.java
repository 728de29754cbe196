/*
 * Stores a project's road lines in tab_road_line. Each object holds one line's endpoints, drawing
 * style, times, size, note and status, and static methods turn it into SQL for the shared
 * basicSqliteHelper. A new object gets a random id and a start time when built. insert checks that
 * id against the table and draws a fresh one if a row already has it, update rewrites the row with
 * the same id, and updateID moves all lines of one project to a new pid. Reads go through
 * quearyBySQL, which holds the helper's lock while it copies each row into a new object.
 */
package com.mirezo.freemeso.db;

import android.database.Cursor;

import java.util.UUID;
import java.util.Vector;

public class ProjectRoadLineModel extends BaseModel {
    private static String tableName = "tab_road_line";
    /**
     * A random UUID with the current milliseconds appended. quearyBySQL replaces it with the
     * stored id, so only new lines carry this generated value.
     */
    private String id = UUID.randomUUID().toString()+System.currentTimeMillis();   // 数据库id 编号
    private String name;   // 名称
    private String pid;   // 项目id
    private int type;   // 类型
    private int line_width; //线宽
    private String line_color; //线颜色
    private float start_lon;   // 起点经度
    private float start_lat;   // 起点纬度
    private float end_lon;   // 终点经度
    private float end_lat;   // 终点纬度
    /**
     * Seconds since the epoch at construction, narrowed to int. end_time has no default and stays
     * 0 until set.
     */
    private int start_time = (int) (System.currentTimeMillis() / 1000);  // 起始时间
    private int end_time;    // 结束时间
    private int road_length;   // 路长
    private int road_width;   // 路宽
    private String desc;   // 备注
    private int status;// 状态



    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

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

    public float getStart_lon() {
        return start_lon;
    }

    public void setStart_lon(float start_lon) {
        this.start_lon = start_lon;
    }

    public float getStart_lat() {
        return start_lat;
    }

    public void setStart_lat(float start_lat) {
        this.start_lat = start_lat;
    }

    public float getEnd_lon() {
        return end_lon;
    }

    public void setEnd_lon(float end_lon) {
        this.end_lon = end_lon;
    }

    public float getEnd_lat() {
        return end_lat;
    }

    public void setEnd_lat(float end_lat) {
        this.end_lat = end_lat;
    }

    public int getStart_time() {
        return start_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public int getRoad_length() {
        return road_length;
    }

    public void setRoad_length(int road_length) {
        this.road_length = road_length;
    }

    public int getRoad_width() {
        return road_width;
    }

    public void setRoad_width(int road_width) {
        this.road_width = road_width;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static void insert(ProjectRoadLineModel model) {
        // The lookup runs through quearyAllByID, whose Vector is empty rather than null when no
        // row has this id.
        Vector<ProjectRoadLineModel> models=quearyAllByID(model.getId());
        // id已存在时重新生成
        if (models!=null&&models.size()>0) {
            // The new id is written to the caller's object, so after insert returns, getId gives
            // the id the row was stored under.
            model.setId(UUID.randomUUID().toString()+System.currentTimeMillis());
        }
        // Text columns go in quoted and escaped, and numbers go in bare in Java's string form, so
        // a start_lon of 116.5f is written as 116.5. The sixteen values follow the order of the
        // column list.
        String sql = "insert into " + tableName + " (id,name,pid,type,line_width,line_color,start_lon,start_lat,end_lon,end_lat,start_time,end_time,road_length,road_width,desc,status) values('" + escape(model.getId())
                + "','" + escape(model.getName()) + "','" + escape(model.getPid()) + "'," + model.getType()
                + "," + model.getLine_width() + ",'" + escape(model.getLine_color()) + "'," + model.getStart_lon()
                + "," + model.getStart_lat() + "," + model.getEnd_lon() + "," + model.getEnd_lat() + "," + model.getStart_time() + ","
                + model.getEnd_time() + "," + model.getRoad_length() + "," + model.getRoad_width() + ",'" + escape(model.getDesc())+"',"+model.getStatus() + ")";
        basicSqliteHelper.execSQL(sql);

    }

    public static void update(ProjectRoadLineModel model) {
        // Matches the row by id and writes the same id back, so the key does not change. Every
        // other column, status included, is replaced from the object, so fields left unset on it
        // overwrite the stored values with their defaults.
        String sql="UPDATE  "+tableName+"  SET  " +
                "id ='"+ escape(model.getId())
                + "',name='" + escape(model.getName()) + "',pid='" + escape(model.getPid())
                + "',type=" + model.getType() + ",line_width=" + model.getLine_width()+",line_color='" + escape(model.getLine_color()) + "',start_lon=" + model.getStart_lon()
                + ",start_lat=" + model.getStart_lat() + ",end_lon=" + model.getEnd_lon()
                + ",end_lat=" + model.getEnd_lat()+",start_time=" + model.getStart_time()+",end_time="+ model.getEnd_time()
               + ",road_length=" + model.getRoad_length()+",road_width=" + model.getRoad_width()+",status=" + model.getStatus()
                + ",desc='" + escape(model.getDesc()) + "' WHERE id='"+escape(model.getId())+"'";
        basicSqliteHelper.execSQL(sql);
    }

    public static void updateID(String old,String newID){
        // Moves every line of project old to newID by rewriting pid. The line ids stay the same.
        String sql="UPDATE "+tableName+" SET  pid='"+escape(newID)+"' WHERE pid='"+escape(old)+"'";
        basicSqliteHelper.execSQL(sql);
    }

    public static void deleteByID(String id) {
        // Looks the id up first and runs the delete only if a row exists, so a missing id returns
        // without touching the table.
        if (quearyAllByID(id).size() > 0) {
            String sql = "delete  from " + tableName + " where id ='" + escape(id) + "'";
            basicSqliteHelper.execSQL(sql);
        }
    }


    public static Vector<ProjectRoadLineModel> quearyAllByID(String id) {
        // Returns the rows whose id matches exactly, or an empty Vector when none does.
        return quearyBySQL("select * from " + tableName + " where id='" + escape(id) + "'");
    }

    public static Vector<ProjectRoadLineModel> quearyAllByProjectID(String projectID) {
        return quearyBySQL("select * from " + tableName + " where pid='" + escape(projectID) + "'");
    }

    public static Vector<ProjectRoadLineModel> quearyAll() {
        return quearyBySQL("select * from " + tableName );
    }

    public static Vector<ProjectRoadLineModel> quearyBySQL(String sql) {
        Vector<ProjectRoadLineModel> vector = new Vector<>();
        // The helper's lock is held from query to close, so the whole cursor is read before
        // another synchronized caller can query.
        synchronized (basicSqliteHelper) {
            Cursor cursor = basicSqliteHelper.query(sql);
            while (cursor.moveToNext()) {
                ProjectRoadLineModel model = new ProjectRoadLineModel();
                model.setId(cursor.getString(cursor.getColumnIndex("id")));
                model.setName(cursor.getString(cursor.getColumnIndex("name")));
                model.setPid(cursor.getString(cursor.getColumnIndex("pid")));
                model.setType(cursor.getInt(cursor.getColumnIndex("type")));
                model.setLine_width(cursor.getInt(cursor.getColumnIndex("line_width")));
                model.setLine_color(cursor.getString(cursor.getColumnIndex("line_color")));
                // Coordinates come back through getFloat, matching the float fields they were
                // written from.
                model.setStart_lon(cursor.getFloat(cursor.getColumnIndex("start_lon")));
                model.setStart_lat(cursor.getFloat(cursor.getColumnIndex("start_lat")));
                model.setEnd_lon(cursor.getFloat(cursor.getColumnIndex("end_lon")));
                model.setEnd_lat(cursor.getFloat(cursor.getColumnIndex("end_lat")));
                model.setStart_time(cursor.getInt(cursor.getColumnIndex("start_time")));
                model.setEnd_time(cursor.getInt(cursor.getColumnIndex("end_time")));
                model.setRoad_length(cursor.getInt(cursor.getColumnIndex("road_length")));
                model.setRoad_width(cursor.getInt(cursor.getColumnIndex("road_width")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                // All sixteen columns are read, so every field of the new object, id included, is
                // replaced by the row's value.
                model.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                vector.add(model);
            }
            cursor.close();
        }
        return vector;
    }
}
