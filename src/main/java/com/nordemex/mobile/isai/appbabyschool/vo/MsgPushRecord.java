/*
 * Record of one push log entry with its target, alert and times.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class MsgPushRecord {
    /**
     * A boxed Long, so unlike the other numeric fields it can be null.
     */
    public Long log_id;
    public int targetId;
    public int targetType;
    public String targetNo;
    public Date readTime;
    public String alert;
    public String logTime;

    public boolean isChecked;
}
