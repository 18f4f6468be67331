/*
 * Course student extended with a roll-call status, note, time and hidden flag.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class RollCallItem extends CourseStudent{
    public static final int ROLL_CALL_STATUS_NONE = 1;
    public static final int ROLL_CALL_STATUS_ARRIVED = 2;
    public static final int ROLL_CALL_STATUS_NO_SHOW = 3;
    public static final int ROLL_CALL_STATUS_LATE = 4;
    public static final int ROLL_CALL_STATUS_SICK = 5; // 病假
    public static final int ROLL_CALL_STATUS_PERSONAL = 6; // 事假

    /**
     * Holds one of the ROLL_CALL_STATUS constants above, 1 through 6.
     */
    public int rollCallStatus;
    public String note;
    public Date rollCallTime;
    public boolean isHidden;//是否已經被隱藏在目標列表中
}
