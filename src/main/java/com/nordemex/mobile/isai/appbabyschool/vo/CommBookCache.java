/*
 * Stores one common-book entry as a row of the ORMLite table CommBookCache, keyed by the string
 * key field. Structured parts are kept as JSON text: the five-argument constructor turns the
 * sub-book list and the CommBookValue into JSON with a Gson from GsonHelper. The matching getters
 * parse that text back on every call, so each call returns a new object, and edits to it are not
 * saved unless re-serialized and passed to a setter. Those setters take raw JSON strings, not
 * objects. Times are held as epoch milliseconds in long columns.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.nordemex.mobile.isai.appbabyschool.utils.GsonHelper;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "CommBookCache")
public class CommBookCache {

    /**
     * Primary key column. Because of id = true, ORMLite addresses rows by this string, so two
     * caches with the same key refer to the same row.
     */
    @DatabaseField(id = true, dataType = DataType.STRING)
    private String key;

    @DatabaseField(dataType = DataType.STRING)
    private String commonNote;
    /**
     * Holds milliseconds from Date.getTime; for example, one second after the epoch stores 1000.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long issueTime;
    /**
     * Holds JSON array text of SchoolRecordCommBook items, read back by getStudentCBList.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String studentCBList;
    /**
     * Holds JSON text parsed by getCommonFileList. No constructor fills it; only setCommonFileList
     * does.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String commonFileList;
    @DatabaseField(dataType = DataType.STRING)
    private String commonVideo;
    @DatabaseField(dataType = DataType.STRING)
    private String commonAudio;
    /**
     * Left at 0 by both constructors until setCacheTime is called.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long cacheTime;
    @DatabaseField(dataType = DataType.INTEGER)
    private int parentReplyDay;
    /**
     * Holds the JSON of one SchoolRecordCommBook.CommBookValue, parsed by getCommonData.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String commonData;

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

    public long getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(long issueTime) {
        this.issueTime = issueTime;
    }

    /**
     * Parses studentCBList with a new Gson on each call. If the column is null, Gson's fromJson
     * returns null rather than an empty list.
     */
    public List<SchoolRecordCommBook> getStudentCBList() {
        return GsonHelper.createGson().fromJson(studentCBList, new TypeToken<List<SchoolRecordCommBook>>() {
        }.getType());
    }

    /**
     * Takes the JSON text itself, so a list must be serialized first, as the five-argument
     * constructor does.
     */
    public void setStudentCBList(String studentCBList) {
        this.studentCBList = studentCBList;
    }

    public List<SchoolRecord.cbCommFileList> getCommonFileList() {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // cbCommFileList objects rather than plain maps.
        return GsonHelper.createGson().fromJson(commonFileList, new TypeToken<List<SchoolRecord.cbCommFileList>>() {
        }.getType());
    }

    public void setCommonFileList(String commonFileList) {
        this.commonFileList = commonFileList;
    }

    public String getCommonVideo() {
        return commonVideo;
    }

    public void setCommonVideo(String commonVideo) {
        this.commonVideo = commonVideo;
    }

    public String getCommonAudio() {
        return commonAudio;
    }

    public void setCommonAudio(String commonAudio) {
        this.commonAudio = commonAudio;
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

    public SchoolRecordCommBook.CommBookValue getCommonData() {
        // Returns null when commonData is null. A null value passed through the constructor is
        // stored as the text "null", which also parses back to null.
        return GsonHelper.createGson().fromJson(commonData, new TypeToken<SchoolRecordCommBook.CommBookValue>() {
        }.getType());
    }

    public void setCommonData(String commonData) {
        this.commonData = commonData;
    }

    /**
     * No-argument constructor that ORMLite needs to build the objects for rows it reads back.
     */
    public CommBookCache() {
    }

    /**
     * Leaves key and cacheTime unset and commonFileList, commonVideo and commonAudio null, so set
     * the key before saving. issueTime must be non-null, or getTime throws NullPointerException.
     */
    public CommBookCache(String commonNote, Date issueTime, int parentReplyDay,
                         List<SchoolRecordCommBook> subCommonBook, SchoolRecordCommBook.CommBookValue commonData) {
        this.commonNote = commonNote;
        this.issueTime = issueTime.getTime();
        this.parentReplyDay = parentReplyDay;
        // A null subCommonBook is stored as the text "null", and getStudentCBList then returns
        // null.
        this.studentCBList = GsonHelper.createGson().toJson(subCommonBook);
        this.commonData = GsonHelper.createGson().toJson(commonData);
    }
}
