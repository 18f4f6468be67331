/*
 * Stores one cached contact-book snapshot as an ORMLite row keyed by a string: a shared note, a
 * reply-day count, a cache time and the student record list kept as JSON text. Gson turns the list
 * into JSON in the constructor and parses it back on every getStudentCBList call, so each call
 * returns a fresh list and edits to it are not stored until written back.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.nordemex.mobile.isai.appbabyschool.utils.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

@DatabaseTable(tableName = "ContactBookCache")
public class ContactBookCache {

    /**
     * ORMLite uses this no-argument constructor to build objects when reading rows.
     */
    public ContactBookCache() {}

    //---------------------欄位--------------------------

    @DatabaseField(id = true, dataType = DataType.STRING)
    private String key;

    @DatabaseField(dataType = DataType.STRING)
    private String commonNote;

    @DatabaseField(dataType = DataType.INTEGER)
    private int parentReplyDay;

    @DatabaseField(dataType = DataType.STRING)
    private String studentCBList;

    @DatabaseField(dataType = DataType.LONG)
    private long cacheTime;


    //---------------------方法--------------------------

    public ContactBookCache(String commonNote, int parentReplyDay, List<SchoolRecordContactBook> studentCBList){
        this.commonNote = commonNote;
        this.parentReplyDay = parentReplyDay;

        // This constructor leaves key null and cacheTime at 0, so set both before saving, since
        // key is the row id.
        Gson gson = GsonHelper.createGson();
        this.studentCBList = gson.toJson(studentCBList);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCommonNote() {
        return commonNote;
    }

    public void setCommonNote(String commonNote) {
        this.commonNote = commonNote;
    }

    public List<SchoolRecordContactBook> getStudentCBList() {
        Gson gson = GsonHelper.createGson();
        // The TypeToken keeps the element type, so Gson builds SchoolRecordContactBook items
        // instead of maps; a null column gives a null list.
        Type type = new TypeToken<List<SchoolRecordContactBook>>(){}.getType();
        return gson.fromJson(studentCBList, type);
    }

    /**
     * Takes raw JSON text, while the getter returns a parsed list.
     */
    public void setStudentCBList(String studentCBList) {
        this.studentCBList = studentCBList;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public int getParentReplyDay() {
        return parentReplyDay;
    }

    public void setParentReplyDay(int parentReplyDay) {
        this.parentReplyDay = parentReplyDay;
    }
}
