/*
 * Keeps links between projects and plans in tab_project_plan, one row per project_id and plan_id
 * pair. insert and delete act on a single pair, and updateID moves all links of one project to
 * another id. The queries read rows back through quearyBySQL, which builds one object per row
 * under the shared helper's lock.
 */
package com.mirezo.freemeso.db;

import android.database.Cursor;

import java.util.Vector;

public class ProjectPlanModel extends BaseModel {
    private static String tableName="tab_project_plan";
    private String project_id;
    private String plan_id;

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escape(String value){
        return value==null?null:value.replace("'","''");
    }

    public static void insert(ProjectPlanModel model){
        // No lookup is made first, so whether the same pair can be stored twice depends on the
        // table's own constraints.
        String sql="insert into "+tableName+" (project_id,plan_id) values('"+escape(model.getProject_id())+"','"+escape(model.getPlan_id())+"')";
        basicSqliteHelper.execSQL(sql);
    }

    public static void  updateID(String old,String newID){
        // Every link of project old now points to newID. For example, all plans of project A move
        // to project B, and plan_id is left as is.
        String sql="UPDATE "+tableName+" SET  project_id='"+escape(newID)+"' WHERE project_id='"+escape(old)+"'";
        basicSqliteHelper.execSQL(sql);
    }

    public static void delete(String planId,String projectId){
        // A row is removed only when both ids match. The parameter order puts planId first, the
        // reverse of the column order in the table.
        String sql="delete from "+tableName+"  where project_id='"+escape(projectId)+"' and plan_id='"+escape(planId)+"'";
        basicSqliteHelper.execSQL(sql);
    }

    public static Vector<ProjectPlanModel> quearyAllByProjectID(String project_id){
        return quearyBySQL("select * from "+tableName+" where project_id='"+escape(project_id)+"'");
    }
    public static Vector<ProjectPlanModel> quearyAll(){
        return quearyBySQL("select * from "+tableName);
    }

    public static Vector<ProjectPlanModel> quearyBySQL(String sql){
        Vector<ProjectPlanModel> vector=new Vector<>();
        synchronized(basicSqliteHelper){
            Cursor cursor=basicSqliteHelper.query(sql);
            while (cursor.moveToNext()){
                ProjectPlanModel model=new ProjectPlanModel();
                model.setProject_id(cursor.getString(cursor.getColumnIndex("project_id")));
                model.setPlan_id(cursor.getString(cursor.getColumnIndex("plan_id")));
                vector.add(model);
            }
            cursor.close();
        }
        return vector;
    }
}
