/*
 * Row type for locally stored push messages, mapped to columns through ORMLite annotations. msg_id
 * is the primary key, so records that share a msgId map to a single row.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.j256.ormlite.field.DatabaseField;

public class PushDataRecord {

    @DatabaseField(columnName = "user_id")
    public long userId;

    @DatabaseField(columnName = "school_id")
    public int schoolId;

    // 訊息Id
    @DatabaseField(columnName = "msg_id", id = true)
    public String msgId;

    // 訊息
    @DatabaseField(columnName = "msg")
    public String msg;

    @DatabaseField(columnName = "target_id")
    public long targetId;

    @DatabaseField(columnName = "target_type")
    public int targetType;

    // 接收時間
    @DatabaseField(columnName = "received_time")
    public long receivedTime;

    // app本地使用
    public boolean isChecked;

    /**
     * ORMLite builds objects from rows through this no-argument constructor and then sets the
     * fields.
     */
    public PushDataRecord() {
    }

    /**
     * Package-private, so only code in this package can build a full record in one call.
     */
    PushDataRecord(String msgId, String msg, long targetId, int targetType, long userId, int schoolId, long receivedTime) {
        this.msgId = msgId;
        this.msg = msg;
        this.targetId = targetId;
        this.targetType = targetType;
        this.userId = userId;
        this.schoolId = schoolId;
        this.receivedTime = receivedTime;
    }

    /**
     * The getters return the public fields as they are.
     */
    public String getMsgId() {
        return msgId;
    }

    public String getMsg() {
        return msg;
    }

    public long getTargetId() {
        return targetId;
    }

    public int getTargetType() {
        return targetType;
    }

    public long getUserId() {
        return userId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

}
