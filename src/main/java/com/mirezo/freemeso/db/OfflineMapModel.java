/*
 * Stores offline map records (id, name, bounds and an integer status) in tab_offline_map. Writes
 * go through basicSqliteHelper.execSQL with single quotes escaped, and reads map each cursor row
 * to a new model in quearyBySQL. Each new instance carries a random UUID as its id until a loaded
 * row overwrites it, so insert needs no id to be set.
 */
package com.mirezo.freemeso.db;

import android.database.Cursor;

import java.util.UUID;
import java.util.Vector;

public class OfflineMapModel extends BaseModel {
    private static String tableName = "tab_offline_map";
    /**
     * Every constructed object gets a fresh UUID, including the ones quearyBySQL builds, which
     * then replace it with the stored id.
     */
    private String id = UUID.randomUUID().toString();
    private String name ;
    private String bounds ;
    private int status;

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

    public String getBounds() {
        return bounds;
    }

    public void setBounds(String bounds) {
        this.bounds = bounds;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value){
        // Doubles single quotes so that text such as a name with an apostrophe stays inside its
        // '...' literal; null is written as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * status is an int and is concatenated without quotes; the three text values are escaped and
     * quoted.
     */
    public static void insert(OfflineMapModel model){
        String sql = "insert into "+tableName+" (id,name,bounds,status) values("
                +"'"+escapeSql(model.getId())+"'"
                +","+"'"+escapeSql(model.getName())+"'"
                +","+"'"+escapeSql(model.getBounds())+"'"
                +","+model.status
                +")";
        basicSqliteHelper.execSQL(sql);
    }

    /**
     * 更新状态
     */
    public static void updataStatus(OfflineMapModel offlineMapModel){
        // Matches the row by id only. An id that is not stored updates nothing and raises no
        // error.
        String sql = "UPDATE "+ tableName +" SET "
                +" status="+offlineMapModel.getStatus()
                +"  WHERE id='"+escapeSql(offlineMapModel.getId())+"'";
        basicSqliteHelper.execSQL(sql);
    }

    public static Vector<OfflineMapModel> quearyAll(){
        // Rows come back sorted by name, last name first.
        String sql = "select * from "+tableName+"  order by name desc ";
        return quearyBySQL(sql);
    }

    public static Vector<OfflineMapModel> quearyByStatus(int status){
        String sql = "select * from "+tableName+" where status="+status+" order by name desc ";
        return quearyBySQL(sql);
    }

    /**
     * Sends the delete through quearyBySQL's rawQuery path instead of execSQL, and returns
     * whatever Vector that produces.
     */
    public static Vector<OfflineMapModel> cleanAll(){
        String sql = "delete  from "+tableName;
        return quearyBySQL(sql);
    }

    /**
     * Synchronizes on the shared helper, then closes the cursor after reading every row. status is
     * read with getInt, so NULL becomes 0. No rows gives an empty Vector.
     */
    public static Vector<OfflineMapModel> quearyBySQL(String sql){
        Vector<OfflineMapModel> offlineMapModels = new Vector<>();
        synchronized (basicSqliteHelper){
            Cursor cursor = basicSqliteHelper.query(sql);
            while (cursor.moveToNext()){
                OfflineMapModel offlineMapModel = new OfflineMapModel();
                offlineMapModel.id = cursor.getString(cursor.getColumnIndex("id"));
                offlineMapModel.name= cursor.getString(cursor.getColumnIndex("name"));
                offlineMapModel.bounds = cursor.getString(cursor.getColumnIndex("bounds"));
                offlineMapModel.status = cursor.getInt(cursor.getColumnIndex("status"));
                offlineMapModels.add(offlineMapModel);
            }
            cursor.close();
        }
        return offlineMapModels;
    }

}
