/*
 * Maps one locally stored dubbing record to a database row through ORMLite, with one column per
 * field.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

import com.j256.ormlite.field.DatabaseField;

public class UserDubDetlTable {
    /**
     * id = true makes detl_key the primary key, so each stored row needs its own non-null key.
     */
    @DatabaseField(columnName = "detl_key", id = true)
    public String detl_key;
    @DatabaseField(columnName = "contentdetl_id")
    public String contentdetl_id;
    @DatabaseField(columnName = "content_id")
    public String content_id;
    @DatabaseField(columnName = "class_id")
    public String class_id;
    @DatabaseField(columnName = "gradeday_id")
    public String gradeday_id;
    @DatabaseField(columnName = "user_id")
    public long user_id;
    @DatabaseField(columnName = "dub_duration")
    public int dub_duration;//配音时长
    @DatabaseField(columnName = "dub_path")
    public String dub_path;
    @DatabaseField(columnName = "school_id")
    public int school_id;
}
