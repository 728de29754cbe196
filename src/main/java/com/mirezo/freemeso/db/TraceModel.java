/*
 * Records track points. Each TraceModel is one longitude, latitude and altitude fix with a time in
 * seconds, the user and project it belongs to, a phase id and a status. A new object takes the
 * current time and the current user and project ids from ConstantValues when built, so a point
 * inserted straight away is filed under whatever project is current then. Points are written one
 * at a time or as a list of statements passed to the helper's list form of execSQL. They are read
 * back by project, by time window, by age or all at once through quearyBySQL, and quearyAllCount
 * counts a project's points without loading them.
 */
package com.mirezo.freemeso.db;

import android.database.Cursor;

import cn.forward.androids.utils.LogUtil;

import com.mirezo.freemeso.config.ConstantValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class TraceModel extends BaseModel {
    private static String tableName = "tab_trace";
    private String phase_id;
    private double lon;
    private double lat;
    private double alt;
    /**
     * Narrowed to int. quearyByTime and quearyByStartTimeAndEndTime compare against this column.
     */
    private int time = (int) (System.currentTimeMillis() / 1000);//时间戳（秒）
    /**
     * Both ids are copied from ConstantValues once, at construction, so a later change of the
     * current user or project does not move an object already built.
     */
    private String uid = ConstantValues.CURRENT_UID;
    private String project_id = ConstantValues.CURRENT_PROJECT_ID;
    private int status=0;

    public String getPhase_id() {
        return phase_id;
    }

    public void setPhase_id(String phase_id) {
        this.phase_id = phase_id;
    }



    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escape(String value){
        return value==null?null:value.replace("'","''");
    }

    public static void insert(TraceModel model){
        // Doubles go in bare through Java's string form, and the three text columns go in quoted
        // and escaped. No id column is written.
        String sql="insert into "+tableName+" (lon,lat,alt,time,uid,phase_id,project_id,status) values("+model.getLon()+","+model.getLat()+""
                +","+model.getAlt()+","+model.getTime()+",'"+escape(model.getUid())+"','"+escape(model.getPhase_id())+"','"+escape(model.getProject_id())+"',"+model.getStatus()+")";
        basicSqliteHelper.execSQL(sql);
    }


    /**
     * Builds the same statement as the single insert for each point and hands the whole list to
     * one execSQL call. The two logged timestamps bracket only the statement building.
     */
    public static void insert(List<TraceModel> mList){
        List<String> sqls=new ArrayList<>();
        LogUtil.d("开始SQL创建数据"+System.currentTimeMillis());
        for (TraceModel model : mList) {
            String sql="insert into "+tableName+" (lon,lat,alt,time,uid,phase_id,project_id,status) values("+model.getLon()+","+model.getLat()+""
                    +","+model.getAlt()+","+model.getTime()+",'"+escape(model.getUid())+"','"+escape(model.getPhase_id())+"','"+escape(model.getProject_id())+"',"+model.getStatus()+")";
            sqls.add(sql);
        }
        LogUtil.d("结束SQL创建数据"+System.currentTimeMillis());
        basicSqliteHelper.execSQL(sqls);
    }

    /**
     * Passes ready SQL strings from the caller straight to the helper, with no escaping here. The
     * logs bracket the database call.
     */
    public static void inserts(List<String> mList) {
        LogUtil.d("开始DB创建数据"+System.currentTimeMillis()+"trace");
        basicSqliteHelper.execSQL(mList);
        LogUtil.d("结束DB创建数据"+System.currentTimeMillis()+"trace");
    }

    public static void updateID(String old,String newID){
        // Moves every point of project old to newID.
        String sql="UPDATE "+tableName+" SET  project_id='"+escape(newID)+"' WHERE project_id='"+escape(old)+"'";
        basicSqliteHelper.execSQL(sql);
    }




    public static Vector<TraceModel> quearyByProjectId(String project_id){
         return quearyBySQL("select * from "+tableName+" where project_id ='"+escape(project_id)+"'");
    }

    public static Vector<TraceModel> quearyByStartTimeAndEndTime(String project_id,int startTime,int endTime){
         // BETWEEN includes both ends. startTime 100 and endTime 200 return points stamped 100 and
         // 200, and a startTime above endTime returns none.
         return quearyBySQL("select * from "+tableName+" where project_id ='"+escape(project_id)+"' and  time Between "+startTime+" and  "+endTime);
    }

    public static Vector<TraceModel> quearyByTime(long time){

        // time is an age in seconds. With current at 5000 and time 600, the query keeps points
        // after 4400, across all projects.
        long current=new Date().getTime()/1000;
        return quearyBySQL("select * from "+tableName+" where time >"+(current-time));
    }
    public static Vector<TraceModel> quearyAll(){
        return quearyBySQL("select * from "+tableName);
    }

    public static int quearyAllCount(String project_id){
        // COUNT(*) yields one row even for a project with no points, so the loop runs once and
        // reads 0 in that case.
        String sql="select COUNT(*) AS a from "+tableName+" where project_id ='"+escape(project_id)+"'";
        int count;
        synchronized(basicSqliteHelper){
            Cursor cursor=basicSqliteHelper.query(sql);
            count=0;
            while (cursor.moveToNext()){
                count=cursor.getInt(cursor.getColumnIndex("a"));
            }
            cursor.close();
        }
        return count;
    }


    public static Vector<TraceModel> quearyBySQL(String sql){
        Vector<TraceModel> vector=new Vector<>();
        synchronized(basicSqliteHelper){
            Cursor cursor=basicSqliteHelper.query(sql);
            while (cursor.moveToNext()){
                // A new object starts with the current ConstantValues ids, but all eight fields
                // are then overwritten from the row.
                TraceModel model=new TraceModel();
                model.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                model.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
                model.setAlt(cursor.getDouble(cursor.getColumnIndex("alt")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                model.setTime(cursor.getInt(cursor.getColumnIndex("time")));
                model.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                model.setProject_id(cursor.getString(cursor.getColumnIndex("project_id")));
                model.setPhase_id(cursor.getString(cursor.getColumnIndex("phase_id")));
                vector.add(model);
            }
            cursor.close();
        }
        return vector;
    }

}
