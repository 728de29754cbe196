/*
 * Maps rows of tab_plan to PlanModel objects and back. Static methods build SQL strings, quote
 * text through escape and pass them to the basicSqliteHelper inherited from BaseModel. Every read
 * goes through quearyBySQL, which copies each row into a new object under the helper's lock. A
 * status of -1 marks a deleted plan: quearyAll and quearyAllByName skip such rows, queary and
 * quearyAllByID return them, and deleteByid removes a row outright. Every query except
 * quearyAllByID puts the newest create_time first.
 */
package com.mirezo.freemeso.db;

import android.database.Cursor;

import java.util.Vector;

/**
 * Function:计划
 */
public class PlanModel extends BaseModel {
    /**
     * Table name shared by every statement the class builds.
     */
    private static String tableName = "tab_plan";
    private String id;
    private String name;
    private String kmz_url; //kmz的地址
    private String template_url;
    private String word_url;
    private int status;//状态，-1删除
    /**
     * Seconds since the epoch when the object is built, narrowed to int. quearyBySQL overwrites it
     * with the stored value, so only plans not yet read from the table keep this default.
     */
    private int create_time = (int) (System.currentTimeMillis() / 1000);
    private String local_url; //本地地址
    /**
     * Neither insert nor quearyBySQL touches this flag, so it lives only in memory and is false
     * for every plan just read from the table.
     */
    private boolean isShow = false;

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public String getLocal_url() {
        return local_url;
    }

    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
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

    public String getKmz_url() {
        return kmz_url;
    }

    public void setKmz_url(String kmz_url) {
        this.kmz_url = kmz_url;
    }

    public String getTemplate_url() {
        return template_url;
    }

    public void setTemplate_url(String template_url) {
        this.template_url = template_url;
    }

    public String getWord_url() {
        return word_url;
    }

    public void setWord_url(String word_url) {
        this.word_url = word_url;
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
        // Example: it's becomes it''s, which SQLite reads back as one quote inside the literal.
        // Null comes back as null, which string concatenation writes as the text null between the
        // quotes.
        return value==null?null:value.replace("'","''");
    }

    /**
     * Writes all eight columns with the id as given, an unset one as NULL. No lookup is made for
     * an existing row first.
     */
    public static void  insert(PlanModel model){
        // Values fill the eight placeholders in the same order as the column list, so status and
        // create_time go in as ints.
        String sql="insert into "+tableName+" (id,name,kmz_url,template_url,word_url,status,local_url,create_time) values(?,?,?,?,?,?,?,?)";
        basicSqliteHelper.execSQL(sql, new Object[]{model.getId(), model.getName(), model.getKmz_url(), model.getTemplate_url(),
                model.getWord_url(), model.getStatus(), model.getLocal_url(), model.getCreate_time()});
    }


    /**
     * 更新状态
     * @param model
     */
    public static void  updataStatus(PlanModel model){
        // Changes only status on the rows with this id. Setting -1 hides the plan from quearyAll
        // and quearyAllByName but keeps the row for queary and quearyAllByID.
        String sql="UPDATE "+tableName+" SET  status="+model.getStatus()+"  WHERE id='"+escape(model.getId())+"'";
        basicSqliteHelper.execSQL(sql);
    }

    /**
     * 修改名称
     * @param model
     */
    public static void  updataName(PlanModel model){
        String sql="UPDATE "+tableName+" SET  name='"+escape(model.getName())+"'  WHERE id='"+escape(model.getId())+"'";
        basicSqliteHelper.execSQL(sql);
    }

    public static Vector<PlanModel> quearyAllByName(String name){
        // The % on both sides matches the text anywhere in the name, so a search for lake finds a
        // plan named North lake 2.
        return quearyBySQL("select * from "+tableName+" where name like  '%"+escape(name)+"%' and status !=-1     order by create_time desc ");
    }

    public static Vector<PlanModel> quearyAllByID(String id){
        return quearyBySQL("select * from "+tableName+" where id =  '"+escape(id)+"' ");
    }


    public static void deleteByid(String id){
        // Removes the row itself, unlike a status of -1. An id with no row changes nothing.
        String sql="delete  from "+tableName+" where id='"+escape(id)+"'";
        basicSqliteHelper.execSQL(sql);
    }
    public static Vector<PlanModel> quearyAll(){
        return quearyBySQL("select * from "+tableName+" where   status !=-1    order by create_time desc ");
    }



    public static Vector<PlanModel> queary(){
        return quearyBySQL("select * from "+tableName+"  order by create_time desc");
    }

    /**
     * The SQL must select id, name, kmz_url, template_url, word_url, local_url, status and
     * create_time. Reads
     * hold the shared helper's lock, as in the other model classes.
     */
    public static Vector<PlanModel> quearyBySQL(String sql){
        Vector<PlanModel> vector=new Vector<>();
        synchronized(basicSqliteHelper){
            Cursor cursor=basicSqliteHelper.query(sql);
            // The cursor starts before the first row, so an empty result skips the loop and
            // returns an empty Vector rather than null.
            while (cursor.moveToNext()){
                PlanModel model=new PlanModel();
                // Columns are found by name, so their order in the SQL does not matter.
                model.setId(cursor.getString(cursor.getColumnIndex("id")));
                model.setName(cursor.getString(cursor.getColumnIndex("name")));
                model.setKmz_url(cursor.getString(cursor.getColumnIndex("kmz_url")));
                model.setTemplate_url(cursor.getString(cursor.getColumnIndex("template_url")));
                model.setWord_url(cursor.getString(cursor.getColumnIndex("word_url")));
                model.setLocal_url(cursor.getString(cursor.getColumnIndex("local_url")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                model.setCreate_time(cursor.getInt(cursor.getColumnIndex("create_time")));
                vector.add(model);
            }
            cursor.close();
        }
        return vector;
    }


}
