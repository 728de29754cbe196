/*
 * Maps rows of tab_contacts to ContactsModel objects through hand-built SQL strings. Every write
 * goes through the shared basicSqliteHelper's execSQL, and every read goes through quearyBySQL,
 * which turns each cursor row into a new model. String values are quoted by doubling single quotes
 * before they are placed inside '...' literals. The table's autoincrement id is never read or
 * written here, so rows are identified only by uid, phone number and name.
 */
package com.mirezo.freemeso.db;

import android.database.Cursor;

import com.mirezo.freemeso.util.StringUtil;

import java.util.Vector;

public class ContactsModel extends  BaseModel{
    /**
     * The table name is built into every statement; it must match the tab_contacts table created
     * in DatabaseSqlHelper.createTable.
     */
    private static String tableName = "tab_contacts";
    private String uid;
    private String contacts_phone_number ;
    private String contacts_name ;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContacts_phone_number() {
        return contacts_phone_number;
    }

    public void setContacts_phone_number(String contacts_phone_number) {
        this.contacts_phone_number = contacts_phone_number;
    }

    public String getContacts_name() {
        return contacts_name;
    }

    public void setContacts_name(String contacts_name) {
        this.contacts_name = contacts_name;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value){
        // Doubles each single quote so the value stays inside its '...' literal; for example,
        // O'Neil becomes O''Neil. A null stays null, and string concatenation then writes the four
        // letters null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * No id is supplied, so SQLite assigns the autoincrement id. Inserting the same triple twice
     * stores two rows.
     */
    public static void insert(ContactsModel model){
        String sql = "insert into "+tableName+" (uid,contacts_phone_number,contacts_name) values("
                +"'"+escapeSql(model.getUid())+"'"
                +","+"'"+escapeSql(model.getContacts_phone_number())+"'"
                +","+"'"+escapeSql(model.getContacts_name())+"'"
                +")";
        basicSqliteHelper.execSQL(sql);
    }

    /**
     * 更新联系人uis
     */
    public static void updateUIDByUID(String oldUID,String newUID){
        // Exits without touching the table if either uid is empty, so an empty value can never be
        // written over existing uids or used to match them.
        if (StringUtil.isEmpty(oldUID)||StringUtil.isEmpty(newUID)){
            return;
        }
        String sql = "UPDATE "+ tableName +" SET "
                +" uid='"+escapeSql(newUID)+"'"
                +" WHERE uid='"+escapeSql(oldUID)+"'";
        basicSqliteHelper.execSQL(sql);
    }

    /**
     * 根据uid、电话和姓名删除数据
     */
    public static void deleteByid(ContactsModel contactsModel){
        // Every row matching all three values is deleted, including duplicates. Fields that are
        // null are compared against the text null, not against SQL NULL.
        String sql = "delete "
                + " from " + tableName + " where uid='" + escapeSql(contactsModel.uid) + "' "
                +"and  contacts_phone_number ='" + escapeSql(contactsModel.contacts_phone_number) + "' "
                +"and contacts_name ='" + escapeSql(contactsModel.contacts_name) + "'";
        basicSqliteHelper.execSQL(sql);
    }

    /**
     * Exact match on all three columns; an empty Vector means no such contact is stored.
     */
    public static Vector<ContactsModel> quearyMOdel(ContactsModel contactsModel){
        String sql = "select *  "
                + " from " + tableName + " where uid='" + escapeSql(contactsModel.uid) + "' "
                +"and  contacts_phone_number ='" + escapeSql(contactsModel.contacts_phone_number) + "' "
                +"and contacts_name ='" + escapeSql(contactsModel.contacts_name) + "'";
        return quearyBySQL(sql);
    }

    public static Vector<ContactsModel> quearyAll(){
        String sql = "select * from "+tableName;
        return quearyBySQL(sql);
    }

    public static Vector<ContactsModel> quearyAllByUID(String uid){
        String sql = "select * from "+tableName+" where uid='"+escapeSql(uid)+"'";
        return quearyBySQL(sql);
    }

    /**
     * Locks the helper object, the same monitor that the helper's own synchronized(this) blocks
     * use, so cursor reading cannot interleave with the helper's writes. The cursor is closed
     * before returning; a query with no rows returns an empty Vector, never null.
     */
    public static Vector<ContactsModel> quearyBySQL(String sql){
        Vector<ContactsModel> contactsModels = new Vector<>();
        synchronized (basicSqliteHelper){
            Cursor cursor = basicSqliteHelper.query(sql);
            while (cursor.moveToNext()){
                ContactsModel contactsModel = new ContactsModel();
                contactsModel.uid = cursor.getString(cursor.getColumnIndex("uid"));
                contactsModel.contacts_phone_number = cursor.getString(cursor.getColumnIndex("contacts_phone_number"));
                contactsModel.contacts_name = cursor.getString(cursor.getColumnIndex("contacts_name"));
                contactsModels.add(contactsModel);
            }
            cursor.close();
        }
        return contactsModels;
    }
}
