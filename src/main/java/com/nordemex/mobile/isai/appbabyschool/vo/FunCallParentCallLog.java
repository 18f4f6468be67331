/*
 * Holds one logged parent call: the caller and student, the incoming number, a call-type code, and
 * who created the entry and when.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;

public class FunCallParentCallLog implements Serializable {
    public long funCallParentCallLog_id;

    public int school_id;
    public String callerName;
    public String studentName;
    public String callInPhoneNo;
    public int callType;//通話類型

    public Date createTime;
    public long createUser_id;
    public long student_id;
}
